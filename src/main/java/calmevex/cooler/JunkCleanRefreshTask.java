/*
 * Switches the junk-clean screen from scanning to results: refreshes the list, stops the scan-line
 * animation if it is still running, swaps the stop button for the clean button and updates the
 * size text.
 */
package calmevex.cooler;

import android.animation.ObjectAnimator;
import android.view.View;

import com.jalbero.tasks.clean.activity.JunkCleanActivity;

public class JunkCleanRefreshTask implements Runnable {
    public final JunkCleanActivity activity;

    public JunkCleanRefreshTask(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Because every step changes views, this task must run on the UI thread.
        activity.junkAdapter.notifyDataSetChanged();
        ObjectAnimator animator = activity.scanAnimator;
        if (animator != null && animator.isRunning()) {
            activity.scanLineView.clearAnimation();
            activity.scanLineView.setVisibility(View.INVISIBLE);
            activity.scanAnimator.end();
        }
        activity.stopScanButton.setVisibility(View.GONE);
        activity.updateSizeText();
        activity.cleanButton.setVisibility(View.VISIBLE);
        JunkCleanActivity.refreshCleanButton(activity);
    }
}
