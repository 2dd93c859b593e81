/*
 * Relays reward video ad events to the junk-clean activity: a successful load marks the reward
 * video as pending, and closing it finishes the activity with its result when adShowing is set.
 * Clicks, shows, completion and failures are ignored.
 */
package calmevex.cooler;

import com.jalbero.ads.view.LYRewardVideoView;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;

public class JunkCleanRewardVideoListener implements LYRewardVideoView.OnRewardVideoListener {
    public final JunkCleanActivity activity;

    public JunkCleanRewardVideoListener(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClose() {
        if (activity.adShowing) {
            activity.finishWithResult();
        }
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onAdLoadSucceed() {
        JunkCleanActivity.setShowRewardVideoPending(activity, true);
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
