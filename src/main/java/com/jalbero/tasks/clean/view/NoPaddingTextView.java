/*
 * Font text view that trims the extra vertical space around its glyphs. It measures itself once at
 * construction and then sets equal negative top and bottom padding.
 */
package com.jalbero.tasks.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

public class NoPaddingTextView extends FontTextView {

    public NoPaddingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        trimFontPadding();
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trimFontPadding();
    }

    public final void trimFontPadding() {
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setIncludeFontPadding(false);
        // Measuring with unspecified specs gives the natural height before any layout, after font
        // padding was turned off above.
        this.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int measuredHeight = this.getMeasuredHeight();
        int measuredTextHeight = (int) this.getTextSize() + 1;
        int extra = (int) (measuredHeight - this.getTextSize());
        int paddingValue;
        // The padding is minus the height left over beyond the text size, less one unless both
        // heights are even. For example, height 20 and text size 14 give extra 6 and text height
        // 15, so the padding is -5.
        if ((measuredHeight % 2) == 0 && (measuredTextHeight % 2) == 0) {
            paddingValue = -(extra);
        } else {
            paddingValue = -(extra - 1);
        }
        this.setPadding(0, paddingValue, 0, paddingValue);
    }
}
