/*
 * Handles the withdrawals-extra response for LYCpdTaskActivity. onPretreatment writes the server's
 * count into the shared LYTaskManager user info. onResponse closes the progress dialog and reports
 * the outcome on the page. onError only closes the dialog.
 */
package calmevex.withdraw;

import android.app.Activity;

import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.activity.LYCpdTaskActivity;

import calmevex.util.AppUtils;

/**
 * Answer to withdrawals-extra: the unlock task done, the user gets the server's count of extra withdrawals.
 */
public class WithdrawalsCallback implements LYBaseRequest.RequestListener {
    public final LYCpdTaskActivity activity;

    public WithdrawalsCallback(LYCpdTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPretreatment(LYBaseResponse result) {
        if (result.isSuccess()) {
            // The response data is cast to Integer as the extra count, and the used flag is
            // cleared so the new count starts unspent.
            LYTaskManager.instance.getUserInfo().extra_withdrawals = (Integer) result.getData();
            LYTaskManager.instance.getUserInfo().extra_withdrawals_used = false;
        }
    }

    @Override
    public void onResponse(LYBaseResponse result) {
        activity.progressDialog.dismiss();
        if (result.isSuccess()) {
            // RESULT_OK tells whoever started this activity that the unlock succeeded;
            // unlockGranted is set as well.
            activity.setResult(Activity.RESULT_OK);
            AppUtils.showToast(activity, "提现特权已解锁");
            activity.unlockGranted = true;
        } else {
            AppUtils.showToast(activity, result.getMsg());
        }
    }

    @Override
    public void onError(Exception e) {
        // A network error shows no toast; only the dialog is closed.
        activity.progressDialog.dismiss();
    }
}
