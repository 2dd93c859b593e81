/*
 * A color update listener that ignores every frame; the thread passed to the constructor is not
 * kept.
 */
package calmevex.cooler;

import android.animation.ValueAnimator;

import com.jalbero.tasks.clean.activity.CpuCoolerActivity;

public class NoopColorListener implements ValueAnimator.AnimatorUpdateListener {
    public NoopColorListener(CpuCoolerActivity.CoolingThread thread) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }
}
