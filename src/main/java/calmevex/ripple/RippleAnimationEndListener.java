/*
 * Animator listener built from a RippleView; the constructor stores nothing and onAnimationEnd has
 * an empty body, so no code runs at animation end.
 */
package calmevex.ripple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.jalbero.tasks.third.smartrefresh.header.bezierradar.RippleView;

public class RippleAnimationEndListener extends AnimatorListenerAdapter {
    public RippleAnimationEndListener(RippleView view) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }
}
