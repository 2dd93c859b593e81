/*
 * View that paints a single PathIconDrawable, taking its path data from a String tag set in the
 * layout. After inflation the tag string becomes the drawable's only path. onLayout fits the
 * drawable to the padded content area and onDraw paints it. onMeasure sizes the view from the
 * drawable's current bounds plus padding, so it sees bounds left by a previous layout pass.
 */
package com.jalbero.tasks.third.smartrefresh.internal.pathview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import calmevex.drawable.PathIconDrawable;

public class PathsView extends View {
    public PathIconDrawable pathDrawable = new PathIconDrawable();

    public PathsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetDrawable();
    }

    public PathsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetDrawable();
    }

    public PathsView(Context context) {
        super(context);
        resetDrawable();
    }

    /**
     * Replaces the drawable with a fresh one, dropping any path data or bounds set before; the
     * constructors call it before inflation, so the tag's path is applied afterwards.
     */
    public final void resetDrawable() {
        pathDrawable = new PathIconDrawable();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        pathDrawable.draw(canvas);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Only String tags are used; a null tag or one of another type leaves the drawable without
        // path data.
        if (getTag() instanceof String) {
            String[] pathsData = new String[1];
            pathsData[0] = getTag().toString();
            pathDrawable.setPathData(pathsData);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Math.max stops the bounds from inverting when padding exceeds the size. For example,
        // width 10 with 8px padding on each side gives right = max(2, 8) = 8 and left = 8, so the
        // width is zero.
        pathDrawable.setBounds(getPaddingLeft(), getPaddingTop()
                , Math.max(right - left - getPaddingRight(), getPaddingLeft())
                , Math.max(bottom - top - getPaddingBottom(), getPaddingTop()));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the spec size under EXACTLY, the smaller of the two sizes under
        // AT_MOST, and the wanted size otherwise.
        setMeasuredDimension(
                View.resolveSize(pathDrawable.getBounds().width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec)
                , View.resolveSize(pathDrawable.getBounds().height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec)
        );
    }
}
