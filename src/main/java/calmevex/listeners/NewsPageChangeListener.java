package calmevex.listeners;

import androidx.viewpager.widget.ViewPager;

import com.jalbero.tasks.fragment.LYBaiDuNewsFragment;
import com.jalbero.tasks.fragment.LYBaiDuReadFragment;

/**
 * A channel page loads its articles the first time it is shown.
 */
public class NewsPageChangeListener implements ViewPager.OnPageChangeListener {
    public final LYBaiDuNewsFragment fragment;

    public NewsPageChangeListener(LYBaiDuNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        ((LYBaiDuReadFragment) fragment.fragments.get(position)).loadIfEmpty();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
