package calmevex.cooler;

import com.jalbero.tasks.clean.activity.MemoryBoostActivity;

/**
 * Sets both result texts in one step. The size goes to processSizeText and the unit to
 * processUnitText.
 */
public class MemoryBoostTextUpdateTask implements Runnable {
    public final MemoryBoostActivity activity;
    public final String size;
    public final String unit;

    public MemoryBoostTextUpdateTask(MemoryBoostActivity activity, String size, String unit) {
        this.activity = activity;
        this.size = size;
        this.unit = unit;
    }

    @Override
    public void run() {
        activity.processSizeText.setText(size);
        activity.processUnitText.setText(unit);
    }
}
