/*
 * Relays reward video ad events to the memory-boost activity. A successful load marks the reward
 * video pending, which the animation listener shows before any full-screen video; closing it
 * finishes the activity when adShown is set.
 */
package calmevex.cooler;

import com.jalbero.ads.view.LYRewardVideoView;
import com.jalbero.tasks.clean.activity.MemoryBoostActivity;

public class MemoryBoostRewardVideoListener implements LYRewardVideoView.OnRewardVideoListener {
    public final MemoryBoostActivity activity;

    public MemoryBoostRewardVideoListener(MemoryBoostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClose() {
        if (activity.adShown) {
            activity.finishWithResult();
        }
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onAdLoadSucceed() {
        MemoryBoostActivity.setRewardPending(activity, true);
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdLoadFail(String error) {
    }
}
