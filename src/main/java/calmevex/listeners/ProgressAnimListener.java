/*
 * Chains two animations: when the animation this listener is attached to ends, the fragment's gold
 * text is hidden and showAnim starts.
 */
package calmevex.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalbero.tasks.fragment.LYBaiDuNewsFragment;

/**
 * When the "+count" text has risen, it hides and the red bag grows back.
 */
public class ProgressAnimListener extends AnimatorListenerAdapter {
    public final LYBaiDuNewsFragment fragment;
    public final ObjectAnimator showAnim;

    public ProgressAnimListener(LYBaiDuNewsFragment fragment, ObjectAnimator showAnim) {
        this.fragment = fragment;
        this.showAnim = showAnim;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // INVISIBLE rather than GONE keeps the text's space in the layout, so nothing around it
        // shifts while showAnim runs.
        fragment.goldText.setVisibility(View.INVISIBLE);
        showAnim.start();
    }
}
