/*
 * Composites color1 over color2 with the alpha-over rule on 0–255 integer channels, using integer
 * division throughout.
 */
package calmevex.f0;

import android.graphics.Color;

public final class ColorBlender {

    public static int blendColors(int color1, int color2) {
        final int alpha1 = Color.alpha(color1);
        final int alpha2 = Color.alpha(color2);
        // With both alphas at 128, (127*127)/255 = 63, so outAlpha is 255-63 = 192.
        final int outAlpha = 255 - ((255 - alpha1) * (255 - alpha2)
                / 255);
        return Color.argb(outAlpha,
                blendChannel(Color.red(color1), alpha1, Color.red(color2), alpha2, outAlpha),
                blendChannel(Color.green(color1), alpha1, Color.green(color2), alpha2, outAlpha),
                blendChannel(Color.blue(color1), alpha1, Color.blue(color2), alpha2, outAlpha)
        );
    }

    public static int blendChannel(int c1, int a1, int c2, int a2, int outAlpha) {
        // Two fully transparent inputs give outAlpha 0, and returning 0 here avoids a division by
        // zero.
        return outAlpha == 0 ? 0
                : ((c1 * 255 * a1) + (c2 * a2 * (255 - a1))) / (outAlpha * 255);
    }
}
