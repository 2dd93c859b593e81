/*
 * Image view that keeps a fixed height-to-width ratio, taken from the width_ratio and height_ratio
 * XML attributes or from setRatio. onMeasure derives the non-exact dimension from the exact one.
 * It throws whenever both or neither dimension is EXACTLY, or the ratio is 0, so the layout must
 * fix exactly one side.
 */
package com.jalbero.tasks.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalbero.tasks.R;

public class RatioImageView extends AppCompatImageView {

    /**
     * Height divided by width; 0 means unset and makes onMeasure throw.
     */
    public float ratio;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
            int widthRatio = typedArray.getInteger(R.styleable.RatioImageView_width_ratio, 0);
            int heightRatio = typedArray.getInteger(R.styleable.RatioImageView_height_ratio, 0);
            // Both attributes must be positive, otherwise the ratio stays 0; for example width 16
            // and height 9 give 0.5625.
            if (widthRatio > 0 && heightRatio > 0) {
                ratio = heightRatio * 1.0f / widthRatio;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode != MeasureSpec.EXACTLY && ratio != 0) {
            // Adding 0.5 before truncation rounds to the nearest pixel; for example width 320 at
            // 0.5625 gives 180.5, which becomes 180.
            int height = (int) (widthSpecSize * ratio + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (widthSpecMode != MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY & ratio != 0) {
            // Inverse case: height 180 at 0.5625 gives 320.5, which becomes a width of 320.
            int width = (int) (heightSpecSize / ratio + 0.5f);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            // Reached when both or neither spec is EXACTLY, for example wrap_content on both
            // sides, or when no ratio is set.
            throw new RuntimeException("无法设定宽高比");
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Does not request a new layout, so a changed ratio takes effect only at the next measure
     * pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

}
