/*
 * Passes touches to its children as usual and also turns each DOWN-to-UP gesture into one
 * clickListener run, even when a child consumed the events.
 */
package com.jalbero.ads.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 原生广告的容器；设了 clickListener 时，容器里的每次点按（按下后抬起）报告给它一次
 */
public class AdViewContainer extends FrameLayout {
    public Runnable clickListener;
    private boolean pressed;

    public AdViewContainer(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        // super runs first, so children see the event before the click is reported.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && pressed) {
            pressed = false;
            if (clickListener != null) clickListener.run();
        }
        // While a listener is set, returning true claims the DOWN, so the container keeps getting
        // the rest of the gesture even if no child wants it.
        return handled || clickListener != null;
    }
}
