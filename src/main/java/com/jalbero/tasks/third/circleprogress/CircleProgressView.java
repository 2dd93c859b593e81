/*
 * Draws a full rim circle and, over it, a bar arc whose length is currentValue's share of
 * maxValue. setValueAnimated only posts a SET_VALUE_ANIMATED message carrying the start and end
 * values to the ProgressAnimationHandler built with this view. The view itself never changes
 * currentValue, so the bar moves only as that handler updates the public fields.
 */
package com.jalbero.tasks.third.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import calmevex.progress.ProgressAnimationHandler;
import calmevex.progress.SpinState;
import calmevex.progress.SpinStateListener;
import calmevex.progress.SpinnerAction;

/**
 * Circular progress bar; ProgressAnimationHandler animates it through the fields below.
 */
public class CircleProgressView extends View {
    public SpinState spinState = SpinState.IDLE;
    public SpinStateListener stateListener;
    /** Shown value, the value animated to and from, and the value of a full circle. */
    public float currentValue, valueTo, valueFrom, maxValue = 100;
    /** Spinning arc: its length, the length it starts from, its rotation and its step per tick, in degrees. */
    public float spinBarLength, baseSpinBarLength = 42, spinDegrees, spinSpeed = 2.8f;
    /** Value animation ms. */
    public long animationDuration = 900;
    /** Ms between ticks. */
    public int frameDelay = 10;
    /** Set while the extra pass that ends a spin runs. */
    public boolean extraPass;
    public ProgressAnimationHandler handler = new ProgressAnimationHandler(this);
    public Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG), barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF bounds = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke of 4 dp in pixels, shared by rim and bar: at density 2 it is 8 px.
        float width = 4 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x55FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.YELLOW);
    }

    public void setBarStrokeCap(Paint.Cap cap) {
        barPaint.setStrokeCap(cap);
    }

    public void setMaxValue(float max) {
        maxValue = max;
    }

    public void setValueAnimated(float value) {
        // Uses 1200 ms, not the field's default of 900.
        setValueAnimated(value, 1200);
    }

    /** Animates from the shown value to value over duration ms. */
    public void setValueAnimated(float value, long duration) {
        animationDuration = duration;
        // The message's obj is {currentValue, value}, so the animation starts from what is shown
        // now, even mid-animation.
        Message msg = handler.obtainMessage(SpinnerAction.SET_VALUE_ANIMATED.ordinal(), new float[]{currentValue, value});
        handler.sendMessage(msg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke width keeps the stroke, which is centred on the arc, inside the view.
        float inset = barPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise: currentValue 25 of maxValue 100
        // gives 90 degrees, a quarter circle.
        canvas.drawArc(bounds, -90, 360 * currentValue / maxValue, false, barPaint);
    }
}
