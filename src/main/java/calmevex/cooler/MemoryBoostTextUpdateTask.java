package calmevex.cooler;

import com.jalbero.tasks.clean.activity.MemoryBoostActivity;

/**
 * Sets both result texts in one step. The title goes to processSizeView and the summary to
 * processUnitView.
 */
public class MemoryBoostTextUpdateTask implements Runnable {
    public final MemoryBoostActivity activity;
    public final String title;
    public final String summary;

    public MemoryBoostTextUpdateTask(MemoryBoostActivity activity, String title, String summary) {
        this.activity = activity;
        this.title = title;
        this.summary = summary;
    }

    @Override
    public void run() {
        activity.sProcessText.setText(title);
        activity.sProcessFormat.setText(summary);
    }
}
