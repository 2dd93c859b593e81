/*
 * Text view that applies a font file from the app's assets folder fonts/. The Typeface is kept in
 * a shared cache on LYTaskManager.instance, so views with the same fontName reuse one Typeface.
 */
package com.jalbero.tasks.clean.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalbero.tasks.LYTaskManager;

public class FontTextView extends AppCompatTextView {
    /**
     * This is read by the constructors; a later change takes effect only when setTypeFace is
     * called again.
     */
    public String fontName = "ROBOTO-REGULAR.TTF";

    public FontTextView(Context context) {
        super(context);
        setTypeFace(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeFace(context);
    }

    public void setTypeFace(Context context) {
        // On a cache miss, the typeface is created from the asset and stored under fontName for
        // the next view.
        Typeface typeface = LYTaskManager.instance.typefaceCache.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            LYTaskManager.instance.typefaceCache.put(fontName, typeface);
        }
        this.setTypeface(typeface);
    }
}
