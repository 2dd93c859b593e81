/*
 * Handles the server reply to a withdrawal of the given amount. On success, onPretreatment stores
 * the returned coin balance on the cached user, marks that the user has withdrawn and counts the
 * withdrawal; from the second withdrawal on, it flags the extra withdrawal as used. onResponse
 * resets the withdraw button, broadcasts a coin update and shows one of two dialogs chosen by
 * amount, each of which finishes the activity when dismissed. On failure or error it re-enables
 * the button and shows a toast.
 */
package calmevex.withdraw;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.animation.LinearInterpolator;

import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.activity.LYWithdrawalsActivity;
import com.jalbero.tasks.model.LYUserInfo;

import calmevex.dialog.WithdrawalsRequestDialog;
import calmevex.dialog.WithdrawalsSucceedDialog;
import calmevex.response.CoinResponse;
import calmevex.util.AppUtils;

/**
 * 提现结果监听器
 */
public class WithdrawResultListener implements LYBaseRequest.RequestListener {
    public final LYWithdrawalsActivity activity;
    public final String amount;

    public WithdrawResultListener(LYWithdrawalsActivity activity, String amount) {
        this.activity = activity;
        this.amount = amount;
    }

    @Override
    public void onPretreatment(LYBaseResponse result) {
        if (!result.isSuccess()) {
            return;
        }

        CoinResponse coinResponse = (CoinResponse) result;
        LYUserInfo userInfo = LYTaskManager.instance.getUserInfo();
        // The cached user is changed in place and then set back on the manager.
        userInfo.coin = (int) coinResponse.getData();
        userInfo.isWithdrawals = true;
        userInfo.withdrawals_count++;
        // For example, a count of 0 becoming 1 leaves extra_withdrawals_used unchanged; the next
        // success makes it 2 and sets the flag.
        if (userInfo.withdrawals_count >= 2) {
            userInfo.extra_withdrawals_used = true;
        }
        LYTaskManager.instance.userInfo = userInfo;
    }

    @Override
    public void onResponse(LYBaseResponse result) {
        if (result.isSuccess()) {
            LYWithdrawalsActivity.resetWithdrawButton(activity);
            activity.context.sendBroadcast(new Intent("UPDATE_COIN"));

            // amount must parse as a float, or parseFloat throws. Amounts above 1 show
            // WithdrawalsRequestDialog, and 1 or less show WithdrawalsSucceedDialog: "0.3" and "1"
            // take the second, "5" the first.
            if (Float.parseFloat(amount) > 1) {
                showWithdrawalsRequestDialog();
            } else {
                showWithdrawalsSucceedDialog();
            }

            // Tips are refreshed while the dialog is showing, before it finishes the activity.
            activity.updateTipsText();
        } else {
            LYWithdrawalsActivity.resetWithdrawButton(activity);
            // Failure re-enables the button after the reset so the user can try again.
            activity.withdrawButton.setEnabled(true);
            AppUtils.showToast(activity.context, result.getMsg());
        }
    }

    @Override
    public void onError(Exception result) {
        LYWithdrawalsActivity.resetWithdrawButton(activity);
        // Errors take the same recovery as a failed reply.
        activity.withdrawButton.setEnabled(true);
        AppUtils.showToast(activity.context, "");
    }

    /**
     * 显示提现申请对话框
     */
    private void showWithdrawalsRequestDialog() {
        // However the dialog is closed, closing it finishes the withdrawal activity.
        WithdrawalsRequestDialog dialog = new WithdrawalsRequestDialog(activity.activity);
        dialog.setOnDismissListener(dialog1 -> activity.finish());
        dialog.show();
    }

    /**
     * 显示提现成功对话框
     */
    private void showWithdrawalsSucceedDialog() {
        WithdrawalsSucceedDialog dialog = new WithdrawalsSucceedDialog(activity.activity);
        // The amount is placed into a fixed message, and the amount text inside it is highlighted
        // in red.
        String text = String.format("\u5df2\u7533\u8bf7\u63d0\u73b0%s\u5143\u5230\u5fae\u4fe1\u5e10\u53f7", amount);
        dialog.withdrawalsText.setText(AppUtils.highlightText(
                dialog.context.getResources().getColor(R.color.red), text, amount + ""));

        // 光圈无限旋转动画
        dialog.rotateAnimator = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(dialog.lightImage, "rotation", 0.0F, 360.0F)
                .setDuration(3000L);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        dialog.rotateAnimator.playTogether(animator);
        dialog.rotateAnimator.setInterpolator(new LinearInterpolator());
        dialog.rotateAnimator.start();

        dialog.show();
        // The dismiss listener is attached after show; as with the request dialog, closing it
        // finishes the activity.
        dialog.setOnDismissListener(dialog1 -> activity.finish());
    }
}
