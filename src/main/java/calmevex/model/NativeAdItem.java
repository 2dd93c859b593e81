/*
 * Mutable list entry pairing an icon resource, an Intent and NativeAdInfo with title and subtitle
 * text.
 */
package calmevex.model;

import android.content.Intent;

import com.jalbero.ads.model.NativeAdInfo;

public class NativeAdItem {

    public int iconRes;
    public Intent intent;
    public NativeAdInfo adInfo;
    public String title;
    public String subtitle;

}
