/*
 * Reacts to the end of the cooling animation by recording when cooling finished and marking the
 * activity's result as successful. It then either plays the ripple reveal or ends scanning at once
 * and shows a loaded video ad.
 */
package calmevex.cooler;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;

import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.tasks.clean.activity.CpuCoolerActivity;

public class CoolerAnimatorListener implements android.animation.Animator.AnimatorListener {
    public final CpuCoolerActivity activity;

    public CoolerAnimatorListener(CpuCoolerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LYConfigUtils.setLong(CpuCoolerActivity.getContext(activity), "last_cooler_time", System.currentTimeMillis());
        activity.statusText.setText("\u5df2\u8fbe\u5230\u6700\u4f73\u6548\u679c");
        CpuCoolerActivity.setReturnResult(activity, true);
        // rippleReady is set once native ads have loaded; the ripple then hands off to
        // CoolerRippleCallback, which ends scanning and shows the ad after the result panel slides
        // in.
        if (activity.rippleReady) {
            // Handler() binds to the calling thread's Looper, so the ripple starts one second
            // later on the thread that ran this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.rippleView.setVisibility(View.VISIBLE);
                    activity.rippleView.startRipple(activity.headerView, new CoolerRippleCallback(activity));
                }
            }, 1000L);
        } else {
            CpuCoolerActivity.setScanning(activity, false);
            // A reward video wins over a full-screen video and at most one is shown; clearing the
            // pending flag keeps the same ad from being shown again.
            if (activity.rewardVideoPending && activity.rewardVideoAd != null) {
                activity.rewardVideoAd.showVideo();
                CpuCoolerActivity.setRewardVideoPending(activity, false);
            } else if (activity.fullVideoPending && activity.fullVideoAd != null) {
                activity.fullVideoAd.show();
                CpuCoolerActivity.setFullVideoPending(activity, false);
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
