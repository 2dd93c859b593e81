/*
 * Pager title view that blends its text color between the normal and selected colors as pages are
 * swiped. When a left or right compound drawable is present, it reports content edges centered on
 * the view, spanning the text width plus 24dp, so that edge-based indicators cover both text and
 * icon. onSelected and onDeselected are empty, so the color depends only on the enter and leave
 * callbacks.
 */
package com.jalbero.tasks.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.tasks.third.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import calmevex.util.AppUtils;

public class ColorTransitionPagerImageTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerImageTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // The color arguments are swapped relative to onEnter, so leaving a tab mirrors entering
        // one.
        setTextColor(AppUtils.blendColor(leavePercent, mSelectedColor, mNormalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(AppUtils.blendColor(enterPercent, mNormalColor, mSelectedColor));
    }

    @Override
    public int getContentLeft() {
        Drawable[] drawables = getCompoundDrawables();
        // getCompoundDrawables returns the left, top, right and bottom drawables; indices 0 and 2
        // are the left and right ones.
        if (drawables.length > 3) {
            if ((drawables[2]!=null) || (drawables[0]!=null)) {
                Rect rect = new Rect();
                String text = getText().toString();
                getPaint().getTextBounds(text, 0, getText().length(), rect);
                // Content width is the measured text width plus 24 passed through dip2px. For
                // example, 100px text plus 48px gives 148; with left 0 and width 200 the center is
                // 100, so the left edge is 100 - 74 = 26.
                int measuredWidth = rect.width()+ LYDeviceUtils.dip2px(getContext(),24.0F);
                return (getLeft() + getWidth() / 2) - measuredWidth / 2; //居中位置
            }
        }
        return super.getContentLeft();
    }

    @Override
    public int getContentRight() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables.length > 3) {
            if ((drawables[2]!=null) || (drawables[0]!=null)) {
                Rect rect = new Rect();
                String text = getText().toString();
                getPaint().getTextBounds(text, 0, getText().length(), rect);
                int measuredWidth = rect.width()+LYDeviceUtils.dip2px(getContext(),24.0F);
                // Mirrors getContentLeft with the same width, so in the example above the right
                // edge is 100 + 74 = 174.
                return (getLeft() + getWidth() / 2) + measuredWidth / 2; //居中位置
            }
        }
        return super.getContentRight();
    }

    @Override
    public int getContentBottom() {
        return super.getContentBottom();
    }

    @Override
    public int getContentTop() {
        return super.getContentTop();
    }
}
