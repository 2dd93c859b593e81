/*
 * A centred, horizontally padded TextView that switches its text colour when CommonNavigator
 * selects or deselects it; the enter and leave calls do nothing here, and the content bounds are
 * simply the view's own bounds.
 */
package com.jalbero.tasks.third.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tab title: text in the selected or the normal color.
 */
public class SimplePagerTitleView extends TextView {
    /**
     * Both colours stay 0 until their setters run, and a new colour only shows at the next
     * selection change.
     */
    protected int mSelectedColor;
    protected int mNormalColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 10 dp in pixels: 20 px at density 2.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
    }

    public void setNormalColor(int color) {
        mNormalColor = color;
    }

    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    public int getContentLeft() {
        return getLeft();
    }

    public int getContentTop() {
        return getTop();
    }

    public int getContentRight() {
        return getRight();
    }

    public int getContentBottom() {
        return getBottom();
    }
}
