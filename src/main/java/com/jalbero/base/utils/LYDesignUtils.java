/*
 * Builds a rounded, outlined drawable in code, converting the stroke width and corner radius from
 * dp to pixels through LYDeviceUtils.dip2px.
 */
package com.jalbero.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class LYDesignUtils {
    /** A transparent tag background with a coloured stroke and rounded corners. */
    public static Drawable createStrokeDrawable(Context context, int strokeColor, float strokeWidthDp, int cornerRadiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        // The width is rounded to whole pixels. So 1.5 dp at density 2 gives a 3 px stroke, while
        // 0.2 dp at density 1 gives 0 px and no visible stroke.
        drawable.setStroke(LYDeviceUtils.dip2px(context, strokeWidthDp), strokeColor);
        drawable.setCornerRadius(LYDeviceUtils.dip2px(context, cornerRadiusDp));
        return drawable;
    }
}
