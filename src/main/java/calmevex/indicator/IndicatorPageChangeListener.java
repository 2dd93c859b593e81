package calmevex.indicator;

import androidx.viewpager.widget.ViewPager;

import com.jalbero.tasks.third.magicindicator.MagicIndicator;

/**
 * Hands the pager's page events to the tab indicator.
 */
public class IndicatorPageChangeListener implements ViewPager.OnPageChangeListener {
    public final MagicIndicator indicator;

    public IndicatorPageChangeListener(MagicIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
