package calmevex.f0;

import android.content.res.Resources;

/**
 * 单位转换辅助
 */
public class DensityUtils {
    /**
     * Dp 转 Px
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel, e.g. 10dp at density 2.75 gives
        // 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 单位转换 Px 转 Dp
     */
    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
