/*
 * Hands the ripple's finished event to the memory-boost activity's static showResultView; no other
 * work is done here.
 */
package calmevex.cooler;

import com.jalbero.tasks.clean.activity.MemoryBoostActivity;
import com.jalbero.tasks.clean.view.RippleView;

public class MemoryBoostRippleCallback implements RippleView.RippleCallback {
    public final MemoryBoostActivity activity;

    public MemoryBoostRippleCallback(MemoryBoostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        MemoryBoostActivity.showResultView(activity);
    }
}
