/*
 * Copies each animated value into the RippleView's radius and invalidates the view, so every frame
 * redraws at the new radius. The animator must supply Integer values, because the value is cast to
 * int.
 */
package calmevex.ripple;

import android.animation.ValueAnimator;

import com.jalbero.tasks.third.smartrefresh.header.bezierradar.RippleView;

public class RippleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RippleView view;

    public RippleUpdateListener(RippleView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.radius = (int) animation.getAnimatedValue();
        view.invalidate();
    }
}
