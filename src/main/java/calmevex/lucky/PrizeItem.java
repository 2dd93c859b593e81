/*
 * Plain data with public fields, filled and read by the wheel code.
 */
package calmevex.lucky;

import android.graphics.Bitmap;

/** One slot of the lottery wheel: its label, its image and the coins it pays. */
public class PrizeItem {
    public String text;
    public int imageRes;
    public Bitmap bitmap;
    public int coin;
}
