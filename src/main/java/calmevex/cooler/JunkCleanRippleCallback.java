package calmevex.cooler;

import android.view.View;

import com.jalbero.tasks.clean.activity.JunkCleanActivity;
import com.jalbero.tasks.clean.view.RippleView;

import calmevex.util.AppUtils;

public class JunkCleanRippleCallback implements RippleView.RippleCallback {
    public final JunkCleanActivity activity;

    public JunkCleanRippleCallback(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        // All CleanThread fields and views are set before start(), so the thread never sees a stale
        // start time or a leftover cleaned size.
        JunkCleanActivity.CleanThread cleanThread = activity.new CleanThread();
        cleanThread.activity.resultClickView.setVisibility(View.VISIBLE);
        cleanThread.activity.loadingView.startLoading();
        cleanThread.startTime = System.currentTimeMillis();
        cleanThread.cleanedSize = 0L;
        // The adapter's total is recorded before cleaning begins, so it reflects the size found,
        // not the size cleaned.
        AppUtils.recordRubbishSize(
                cleanThread.activity.context,
                cleanThread.activity.junkAdapter.totalSize()
        );
        cleanThread.start();
        activity.rippleView.setVisibility(View.INVISIBLE);
        activity.rippleView.setStart(false);
    }
}
