package calmevex.listeners;

import android.content.Context;
import android.view.View;

import com.jalbero.tasks.fragment.LYBaiDuNewsFragment;
import com.jalbero.tasks.third.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.jalbero.tasks.third.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.jalbero.tasks.view.ColorTransitionPagerImageTitleView;

/**
 * One tab per channel; tapping a tab shows its page.
 */
public class NewsTabAdapter extends CommonNavigatorAdapter {
    public final LYBaiDuNewsFragment fragment;

    public NewsTabAdapter(LYBaiDuNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.channelTags.size();
    }

    @Override
    public SimplePagerTitleView getTitleView(Context context, final int index) {
        ColorTransitionPagerImageTitleView titleView = new ColorTransitionPagerImageTitleView(context);
        titleView.setText(fragment.channelTags.get(index));
        titleView.setTextSize(16);
        titleView.setNormalColor(0xFF666666);
        titleView.setSelectedColor(0xFFE53935);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.viewPager.setCurrentItem(index);
            }
        });
        return titleView;
    }
}
