/*
 * Fills a horizontal LinearLayout inside the scroll view with one title view per adapter entry and
 * keeps selected in step with the pager. Selecting a page recolours every title and scrolls the
 * chosen one to the left edge; a swipe tells the title being left and the next one how far it has
 * gone. setAdjustMode has to run before setAdapter, since each title's layout params are fixed
 * when it is added.
 */
package com.jalbero.tasks.third.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jalbero.tasks.third.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.jalbero.tasks.third.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A row of title views, stretched to the width in adjust mode and scrollable otherwise; the
 * selected title and the ones a page scroll passes are told so.
 */
public class CommonNavigator extends HorizontalScrollView {
    public boolean adjustMode;
    public LinearLayout titleContainer;
    public int selected;

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        titleContainer = new LinearLayout(context);
        addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        // Filling the viewport stretches the container to the scroll view's width, which the
        // weight-1 titles then share equally.
        setFillViewport(adjustMode);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        titleContainer.removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            SimplePagerTitleView title = adapter.getTitleView(getContext(), i);
            LinearLayout.LayoutParams lp = adjustMode ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, lp);
        }
        // Reapplies the last selected position to the new titles; selected starts at 0.
        onPageSelected(selected);
    }

    public SimplePagerTitleView title(int index) {
        return (SimplePagerTitleView) titleContainer.getChildAt(index);
    }

    public void onPageScrolled(int position, float offset) {
        int count = titleContainer.getChildCount();
        // Only a swipe toward a next title is reported: at position 1, offset 0.3 with 4 titles,
        // title 1 leaves and title 2 enters at 0.3.
        if (offset > 0 && position + 1 < count) {
            title(position).onLeave(position, count, offset, true);
            title(position + 1).onEnter(position + 1, count, offset, true);
        }
    }

    public void onPageSelected(int position) {
        selected = position;
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                title(i).onSelected(i, count);
                title(i).onEnter(i, count, 1, true);
            } else {
                title(i).onDeselected(i, count);
                title(i).onLeave(i, count, 1, true);
            }
        }
        // Skips the scroll when there is no title at position, as when no adapter has been set.
        if (position < count) {
            smoothScrollTo(title(position).getLeft(), 0);
        }
    }
}
