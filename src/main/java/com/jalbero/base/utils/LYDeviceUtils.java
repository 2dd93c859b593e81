/*
 * Converts between dp and pixels using the display density, reads the screen size in pixels, and
 * tells whether an activity can still be used for UI work.
 */
package com.jalbero.base.utils;

import android.app.Activity;
import android.content.Context;

public class LYDeviceUtils {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The IMEI can't be read on current Android versions, so callers get an empty value. */
    public static String getImei(Context context) {
        return "";
    }

    public static boolean isActivityFinished(Activity activity) {
        // A null activity counts as finished, so callers need no separate null check before
        // touching the UI.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
