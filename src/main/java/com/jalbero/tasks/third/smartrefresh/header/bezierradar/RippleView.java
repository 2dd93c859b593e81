/*
 * Fills a circle of radius pixels at the view's centre; radius is read only in onDraw, so a change
 * shows at the next redraw.
 */
package com.jalbero.tasks.third.smartrefresh.header.bezierradar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A ripple circle from the view's centre; calmevex.ripple's listeners drive its radius. */
public class RippleView extends View {
    public int radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleView(Context context) {
        super(context);
        paint.setColor(0x33FFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
