/*
 * Draws two 100-degree arcs on opposite sides of a circle and turns them by redrawing itself: each
 * onDraw paints at angle, advances it and asks for the next frame, so the spin lasts only as long
 * as loading stays true.
 */
package com.jalbero.tasks.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalbero.base.utils.LYDeviceUtils;

/**
 * Two arcs turning round while loading is true; clearing the flag stops the turning.
 */
public class RotateLoadingView extends View {

    public boolean loading;
    public int angle;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF bounds = new RectF();

    public RotateLoadingView(Context context) {
        this(context, null);
    }

    public RotateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(LYDeviceUtils.dip2px(context, 4));
    }

    public void startLoading() {
        loading = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading) return;
        // Bounds are pulled in by the stroke width so the round-capped stroke is not clipped at
        // the view's edge.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 100, false, paint);
        canvas.drawArc(bounds, angle + 180, 100, false, paint);
        // Wraps the step into 0..359: 352 gives 0, so angle never grows without bound.
        angle = (angle + 8) % 360;
        postInvalidateOnAnimation();
    }
}
