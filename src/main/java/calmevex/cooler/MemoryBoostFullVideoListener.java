/*
 * Relays full-screen video ad events to the memory-boost activity. Loading marks the video pending
 * so the animation listener can show it later; closing it finishes the activity when adShown is
 * set. Other events are ignored.
 */
package calmevex.cooler;

import com.jalbero.ads.view.LYFullVideoView;
import com.jalbero.tasks.clean.activity.MemoryBoostActivity;

public class MemoryBoostFullVideoListener implements LYFullVideoView.OnFullVideoListener {
    public final MemoryBoostActivity activity;

    public MemoryBoostFullVideoListener(MemoryBoostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onADLoad() {
        MemoryBoostActivity.setFullPending(activity, true);
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClose() {
        if (activity.adShown) {
            activity.finishWithResult();
        }
    }

    @Override
    public void onAdFailed(String error) {
    }
}
