/*
 * Ends the memory-boost cleaning animation: shows the ad list, hides and stops the ripple, clears
 * the cleaning flag, then shows at most one pending video ad. A reward video takes precedence over
 * a full-screen video, and only the shown ad's pending flag is cleared.
 */
package calmevex.cooler;

import android.view.View;
import android.view.animation.Animation;

import com.jalbero.tasks.clean.activity.MemoryBoostActivity;

public class MemoryBoostAnimationListener implements Animation.AnimationListener {
    public final MemoryBoostActivity activity;

    public MemoryBoostAnimationListener(MemoryBoostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.adRecyclerView.setVisibility(View.VISIBLE);
        activity.rippleView.setVisibility(View.INVISIBLE);
        activity.rippleView.setStart(false);
        MemoryBoostActivity.setCleaning(activity, false);
        // A pending ad whose view is null is left pending.
        if (activity.rewardPending && activity.rewardVideoAd != null) {
            activity.rewardVideoAd.showVideo();
            MemoryBoostActivity.setRewardPending(activity, false);
        } else if (activity.fullPending && activity.fullVideoAd != null) {
            activity.fullVideoAd.show();
            MemoryBoostActivity.setFullPending(activity, false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
