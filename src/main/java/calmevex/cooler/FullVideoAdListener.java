/*
 * Tracks the full-screen video ad: a successful load flags it as pending so the end of cooling can
 * show it, and closing it finishes the activity with its result.
 */
package calmevex.cooler;

import com.jalbero.ads.view.LYFullVideoView;
import com.jalbero.tasks.clean.activity.CpuCoolerActivity;

public class FullVideoAdListener implements LYFullVideoView.OnFullVideoListener {
    public final CpuCoolerActivity activity;

    public FullVideoAdListener(CpuCoolerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onADLoad() {
        CpuCoolerActivity.setFullVideoPending(activity, true);
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClose() {
        // Finishes only when adShown is set; otherwise the activity stays open after the ad
        // closes.
        if (activity.adShown) {
            activity.finishWithResult();
        }
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onAdFailed(String error) {
    }
}
