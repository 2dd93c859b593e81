/*
 * Collects an image source and a corner radius through chained calls, and into() then applies
 * them. A local drawable resource takes priority over a URL, and a URL is loaded by AQuery with
 * the given rounding. If neither source is set, into() leaves the view unchanged.
 */
package com.jalbero.base.utils;

import android.content.Context;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

/** Fluent image loading on top of AQuery. */
public class LYImageLoader {
    private final Context context;
    private String url;
    private int drawableRes;
    private int roundPx;

    private LYImageLoader(Context context) {
        this.context = context;
    }

    public static LYImageLoader with(Context context) {
        return new LYImageLoader(context);
    }

    public LYImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public LYImageLoader loadGif(int drawableRes) {
        this.drawableRes = drawableRes;
        return this;
    }

    public LYImageLoader setRoundedCorners(int px) {
        this.roundPx = px;
        return this;
    }

    public void into(ImageView view) {
        // A resource id of 0 means none was set, since valid resource ids are never 0.
        if (drawableRes != 0) {
            view.setImageResource(drawableRes);
        } else if (url != null && !url.isEmpty()) {
            ImageOptions options = new ImageOptions();
            // The rounding is in pixels, not dp, and a value of 0 keeps square corners.
            options.round = roundPx;
            new AQuery(context).id(view).image(url, options);
        }
    }
}
