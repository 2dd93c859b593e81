package calmevex.cooler;

import com.jalbero.tasks.clean.activity.JunkCleanActivity;

/**
 * Runs the residual-junk scan, sets the residual-scan flag, then asks the activity to show results.
 */
public class ResidualScanTask implements Runnable {
    public final JunkCleanActivity activity;

    public ResidualScanTask(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JunkCleanActivity.scanResidualJunk(activity);
        JunkCleanActivity.setResidualScanDone(activity, true);
        JunkCleanActivity.checkScanFinished(activity);
    }
}
