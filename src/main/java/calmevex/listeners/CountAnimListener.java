package calmevex.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalbero.tasks.fragment.LYBaiDuNewsFragment;

/**
 * When the red bag has shrunk away, "+count" rises in its place.
 */
public class CountAnimListener extends AnimatorListenerAdapter {
    public final LYBaiDuNewsFragment fragment;
    public final int count;
    public final ObjectAnimator goldAnim;

    public CountAnimListener(LYBaiDuNewsFragment fragment, int count, ObjectAnimator goldAnim) {
        this.fragment = fragment;
        this.count = count;
        this.goldAnim = goldAnim;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.goldText.setText("+" + count);
        fragment.goldText.setAlpha(1);
        fragment.goldText.setTranslationY(0);
        fragment.goldText.setVisibility(View.VISIBLE);
        goldAnim.start();
    }
}
