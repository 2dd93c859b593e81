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
 * Circular progress bar; ProgressAnimationHandler animates it through the short fields below
 * (l current value, m target, n start, o max, r/s/t/u spin sweep, length, rotation and speed,
 * w animation ms, x tick ms, y extra pass).
 */
public class CircleProgressView extends View {
    public SpinState A = SpinState.IDLE;
    public SpinStateListener B;
    public float l, m, n, o = 100, r, s = 42, t, u = 2.8f;
    public long w = 900;
    public int x = 10;
    public boolean y;
    public ProgressAnimationHandler handler = new ProgressAnimationHandler(this);
    public Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG), barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF bounds = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        o = max;
    }

    public void setValueAnimated(float value) {
        a(value, 1200);
    }

    /** Animates from the shown value to value over duration ms. */
    public void a(float value, long duration) {
        w = duration;
        Message msg = handler.obtainMessage(SpinnerAction.SET_VALUE_ANIMATED.ordinal(), new float[]{l, value});
        handler.sendMessage(msg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = barPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, -90, 360 * l / o, false, barPaint);
    }
}
