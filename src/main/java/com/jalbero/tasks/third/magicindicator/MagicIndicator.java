/*
 * Hosts one CommonNavigator filling the frame and forwards page scroll and selection events to it;
 * before setNavigator runs, the events are dropped.
 */
package com.jalbero.tasks.third.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalbero.tasks.third.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Tab strip host: holds one navigator and hands it the pager's scroll events.
 */
public class MagicIndicator extends FrameLayout {
    public CommonNavigator navigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        this.navigator = navigator;
        // Clears any earlier navigator so only one is shown and receives events.
        removeAllViews();
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            // The pixel offset is not passed on; the navigator uses only the fractional offset.
            navigator.onPageScrolled(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }
}
