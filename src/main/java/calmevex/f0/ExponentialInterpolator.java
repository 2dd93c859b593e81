/*
 * Animation interpolator whose curve is normalised so that input 1 gives output 1;
 * getInterpolation scales exponentialCurve and adds the offset only to positive results.
 */
package calmevex.f0;

import android.view.animation.Interpolator;

/**
 * 动画插值器
 */
public class ExponentialInterpolator implements Interpolator {
    public static float exponentialCurve(float x) {
        // Input is stretched by 8, so the first branch covers inputs below 0.125; both branches
        // give 1/e at the switch point.
        x *= 8;

        if (x < 1) {
            return x - (1 - (float) Math.exp(-x));
        } else {
            float start = 0.36787944117f; // 1/e == exp(-1)
            x = 1 - x;
            return start + (1 - (float) Math.exp(x)) * (1 - start);
        }
    }

    public static final float scale = 1 / exponentialCurve(1.0f);

    public static final float offset = 1 - scale * exponentialCurve(1.0f);

    @Override
    public float getInterpolation(float x) {
        final float y = scale * exponentialCurve(x);

        return y > 0 ? y + offset : y;
    }
}
