/*
 * Tracks the reward video ad: a successful load flags it as pending so the end of cooling shows it
 * ahead of any full-screen video, and closing it finishes the activity.
 */
package calmevex.cooler;

import com.jalbero.ads.view.LYRewardVideoView;
import com.jalbero.tasks.clean.activity.CpuCoolerActivity;

public class RewardVideoAdListener implements LYRewardVideoView.OnRewardVideoListener {
    public final CpuCoolerActivity activity;

    public RewardVideoAdListener(CpuCoolerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoadSucceed() {
        CpuCoolerActivity.setRewardVideoPending(activity, true);
    }

    @Override
    public void onAdLoadFail(String error) {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdClose() {
        // Finishes only when adShown is set; otherwise the activity stays open.
        if (activity.adShown) {
            activity.finishWithResult();
        }
    }
}
