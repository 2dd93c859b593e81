/*
 * A tab button that reads icon and iconSelected from XML and stacks them in one LayerDrawable
 * above the label. setIconAlpha splits 255 of alpha between the two. Without both icons no
 * drawable is set and setIconAlpha returns at once. position is only stored.
 */
package com.fenbebex.supercharge.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenbebex.supercharge.R;

/** A bottom tab: a label under an icon that cross-fades from the normal to the selected icon. */
public class RichButtonView extends AppCompatTextView {
    private Drawable icon;
    private Drawable iconSelected;
    private int position;

    public RichButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RichButtonView);
        icon = typedArray.getDrawable(R.styleable.RichButtonView_icon);
        iconSelected = typedArray.getDrawable(R.styleable.RichButtonView_iconSelected);
        // recycle returns the TypedArray to its pool; the drawables already read from it stay
        // usable.
        typedArray.recycle();
        if (icon != null && iconSelected != null) {
            // iconSelected is the later layer, so it is drawn over icon.
            setCompoundDrawablesWithIntrinsicBounds(null, new LayerDrawable(new Drawable[]{icon, iconSelected}), null, null);
        }
        // The button starts in the unselected look.
        setIconAlpha(0f);
    }

    /** 0 shows the normal icon, 1 the selected one. */
    public void setIconAlpha(float alpha) {
        if (icon == null || iconSelected == null) return;
        // For example, alpha 0.4 gives iconSelected 102 and icon 153, so the two always add up to
        // 255; alpha is meant to be in 0..1.
        iconSelected.setAlpha((int) (255 * alpha));
        icon.setAlpha(255 - (int) (255 * alpha));
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
