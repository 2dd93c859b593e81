/*
 * Relays full-screen video ad events to the junk-clean activity. A finished load only marks the
 * video as pending, through the activity's static setter. Clicks, shows, completion and failures
 * do nothing.
 */
package calmevex.cooler;

import com.jalbero.ads.view.LYFullVideoView;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;

public class JunkCleanFullVideoListener implements LYFullVideoView.OnFullVideoListener {
    public final JunkCleanActivity activity;

    public JunkCleanFullVideoListener(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onADLoad() {
        JunkCleanActivity.setShowFullVideoPending(activity, true);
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
        // Finishes with the result only when adShowing is set; otherwise the close is ignored.
        if (activity.adShowing) {
            activity.finishWithResult();
        }
    }

    @Override
    public void onAdFailed(String error) {
    }
}
