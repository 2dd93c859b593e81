/*
 * Runs after the ripple effect finishes: slides the result panel in from the bottom, and once that
 * slide ends shows the ad list, retires the ripple view, ends scanning and shows any loaded video
 * ad.
 */
package calmevex.cooler;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.jalbero.tasks.R;
import com.jalbero.tasks.clean.activity.CpuCoolerActivity;
import com.jalbero.tasks.clean.view.RippleView;

public class CoolerRippleCallback implements RippleView.RippleCallback {
    public final CpuCoolerActivity activity;

    public CoolerRippleCallback(CpuCoolerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        Animation animation = AnimationUtils.loadAnimation(CpuCoolerActivity.getContext(activity), R.anim.in_from_bottom);
        // Set after loading, so these 350 ms and the decelerate curve replace whatever the
        // animation resource declares.
        animation.setDuration(350L);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activity.adRecycler.setVisibility(View.VISIBLE);
                activity.rippleView.setVisibility(View.INVISIBLE);
                activity.rippleView.setStart(false);
                CpuCoolerActivity.setScanning(activity, false);
                // Same choice as the no-ripple branch of CoolerAnimatorListener: a pending reward
                // video is shown before a full-screen one, and its flag is cleared so it plays
                // once.
                if (activity.rewardVideoPending && activity.rewardVideoAd != null) {
                    activity.rewardVideoAd.showVideo();
                    CpuCoolerActivity.setRewardVideoPending(activity, false);
                } else if (activity.fullVideoPending && activity.fullVideoAd != null) {
                    activity.fullVideoAd.show();
                    CpuCoolerActivity.setFullVideoPending(activity, false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The panel is made visible before the animation starts, because a view that is not
        // visible draws nothing and the slide would not be seen.
        activity.resultLayout.setVisibility(View.VISIBLE);
        activity.resultLayout.startAnimation(animation);
    }
}
