/*
 * Abstract source of titles: CommonNavigator.setAdapter asks getCount once, then getTitleView for
 * each index from 0 to count minus one.
 */
package com.jalbero.tasks.third.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

import com.jalbero.tasks.third.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Supplies the navigator's tab count and one title view per tab.
 */
public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract SimplePagerTitleView getTitleView(Context context, int index);
}
