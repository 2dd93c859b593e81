package calmevex.listeners;

import android.animation.Animator;

import com.jalbero.tasks.fragment.LYTaskFragment;

/** After a whole swing of the red packet, the next one is due a few seconds later. */
public class FloatJumpAnimListener implements Animator.AnimatorListener {

    public final LYTaskFragment fragment;
    public boolean cancelled;

    public FloatJumpAnimListener(LYTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            fragment.floatRedPacketView.setRotation(0);
            fragment.handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
