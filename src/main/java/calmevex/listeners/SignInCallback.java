/*
 * Handles the result of the sign-in request. On success it updates the shared user info in
 * LYTaskManager: the sign status, the day count, the coin balance from the response, and today's
 * coins plus the reward. It then broadcasts "UPDATE_COIN", shows a reward dialog with a spinning
 * light image, and refreshes the fragment's sign days. On an error or a rejected response it
 * re-enables the sign button and shows a toast.
 */
package calmevex.listeners;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.animation.LinearInterpolator;

import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.fragment.LYTaskFragment;

import calmevex.dialog.RewardDialog;
import calmevex.response.CoinBalanceResponse;
import calmevex.util.AppUtils;

public class SignInCallback implements LYBaseRequest.RequestListener {

    /**
     * The fragment supplies the context, the activity and the views the callbacks touch. reward is
     * the amount shown in the dialog and added to todayCoin.
     */
    public final LYTaskFragment fragment;
    public final int reward;

    public SignInCallback(LYTaskFragment fragment, int reward) {
        this.fragment = fragment;
        this.reward = reward;
    }


    @Override
    public void onError(Exception e) {
        // Re-enabling lets the user tap again after a failed request. On success the button is
        // left as it is.
        fragment.signButton.setEnabled(true);
        AppUtils.showToast(fragment.context, "签到失败,请检查网络后重试");
    }

    @Override
    public void onResponse(LYBaseResponse response) {
        if (response.isSuccess()) {
            // The cast assumes the request using this listener returns a CoinBalanceResponse,
            // whose data is read as an Integer total balance.
            CoinBalanceResponse balanceResponse = (CoinBalanceResponse) response;
            LYTaskManager.instance.getUserInfo().signStatus = 1;
            LYTaskManager.instance.getUserInfo().signDay++;
            // coin is replaced by the server's total, while todayCoin grows by the local reward,
            // so the two come from different sources.
            LYTaskManager.instance.getUserInfo().coin = (Integer) balanceResponse.getData();
            LYTaskManager.instance.getUserInfo().todayCoin += reward;
            fragment.context.sendBroadcast(new Intent("UPDATE_COIN"));//通知更新
            RewardDialog rewardDialog = new RewardDialog(fragment.activity);
            rewardDialog.coinText.setText(String.format("%s", Integer.valueOf(reward)));
            //图片无限循环旋转
            rewardDialog.animatorSet = new AnimatorSet();
            // The image turns 0 to 360 degrees every 3000 ms and restarts forever. The linear
            // interpolator keeps the speed even, with no easing at each turn.
            ObjectAnimator animator = ObjectAnimator.ofFloat(rewardDialog.lightImage, "rotation", 0.0F, 360.0F)
                    .setDuration(3000L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            rewardDialog.animatorSet.playTogether(animator);
            rewardDialog.animatorSet.setInterpolator(new LinearInterpolator());
            rewardDialog.animatorSet.start();
            rewardDialog.show();
            // This runs after signDay has been incremented, so the refreshed days include today.
            fragment.refreshSignDays();
        } else {
            fragment.signButton.setEnabled(true);
            AppUtils.showToast(fragment.context, response.getMsg());
        }
    }

    @Override
    public void onPretreatment(LYBaseResponse response) {

    }
}
