/*
 * Blends two ARGB colors channel by channel as a float animation advances, and paints each blended
 * color onto the cooler activity's status bar, title bar and header so the three always change
 * together.
 */
package calmevex.cooler;

import android.animation.ValueAnimator;
import android.graphics.Color;

import com.jalbero.tasks.clean.activity.CpuCoolerActivity;

import calmevex.util.AppUtils;

public class ColorTransitionListener implements ValueAnimator.AnimatorUpdateListener {
    public final CpuCoolerActivity activity;
    public final int startColor;
    public final int endColor;

    public ColorTransitionListener(CpuCoolerActivity activity, int startColor, int endColor) {
        this.activity = activity;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, such as one built with ValueAnimator.ofFloat, or
        // this cast throws ClassCastException; a fraction of 0 gives startColor and 1 gives
        // endColor.
        float fraction = (float) animation.getAnimatedValue();
        String startHex = "#" + Integer.toHexString(startColor);
        String endHex = "#" + Integer.toHexString(endColor);
        int startA = Integer.parseInt(startHex.substring(1, 3), 16);
        int startR = Integer.parseInt(startHex.substring(3, 5), 16);
        int startG = Integer.parseInt(startHex.substring(5, 7), 16);
        int startB = Integer.parseInt(startHex.substring(7), 16);
        int endA = Integer.parseInt(endHex.substring(1, 3), 16);
        int endR = Integer.parseInt(endHex.substring(3, 5), 16);
        int endG = Integer.parseInt(endHex.substring(5, 7), 16);
        int endB = Integer.parseInt(endHex.substring(7), 16);
        // Each channel moves linearly and the int cast truncates: with fraction 0.5, red going
        // from 32 to 64 gives 32 + 32 * 0.5 = 48, and red going from 200 to 100 gives 150.
        int color = Color.parseColor(
            "#" + AppUtils.toHexByte((int) ((startA + (endA - startA) * fraction)))
                + AppUtils.toHexByte((int) ((startR + (endR - startR) * fraction)))
                + AppUtils.toHexByte((int) ((startG + (endG - startG) * fraction)))
                + AppUtils.toHexByte((int) ((startB + (endB - startB) * fraction))));
        activity.setStatusBarColor(color);
        activity.setTitleBarColor(color);
        activity.headerView.setBackgroundColor(color);
    }
}
