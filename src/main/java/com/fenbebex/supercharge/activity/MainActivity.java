/*
 * Hosts a ViewPager of fragments with a row of RichButtonView tabs kept in step with it. initView
 * builds the fragment list and the tab list together, tagging each tab with its list index, and
 * initListener then hands that list to the adapter, so initView has to run first. A tab click
 * jumps the pager to the tagged page, and pager scrolling cross-fades the icon alpha of the two
 * neighbouring tabs. The GlobalData showTask flag decides whether the second page exists and what
 * the fourth tab shows. Storage, phone-state and location permissions are requested at start when
 * the check reports them as not all granted.
 */
package com.fenbebex.supercharge.activity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenbebex.supercharge.R;
import com.fenbebex.supercharge.adapter.ViewPgaerAdapter;
import com.fenbebex.supercharge.fragment.Fragment1;
import com.fenbebex.supercharge.fragment.Fragment2;
import com.fenbebex.supercharge.fragment.Fragment3;
import com.fenbebex.supercharge.fragment.Fragment4;
import com.fenbebex.supercharge.fragment.Fragment5;
import com.fenbebex.supercharge.ui.BladeView;
import com.fenbebex.supercharge.ui.PopMenu;
import com.fenbebex.supercharge.ui.RichButtonView;
import com.fenbebex.supercharge.ui.TitlePopup;
import com.fenbebex.supercharge.utils.GlobalData;
import com.fenbebex.supercharge.utils.PermissionsUtils;
import com.fenbebex.utils.BarUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

    private TitlePopup titlePopup;
    private PopMenu popMenu;
    @Inject
    private Context mContext;
    @InjectView(R.id.viewPager)
    private ViewPager viewPager;
    private List<Fragment> listFragment;
    private List<RichButtonView> mTabs = new ArrayList<RichButtonView>();
    private BladeView bladeView;
    private int pagePosition;

    /**
     * Copied from GlobalData in initView. gotoGame also uses it to pick its target page, because
     * it changes how many pages come before Fragment3.
     */
    boolean showTask = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarColor(this, 0x80009000);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_main);

        initView();
        initListener();
        // Replaces any injected Context with the activity itself.
        mContext = this;

        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
        if (!PermissionsUtils.checkPermissionsAllGrant(this, permissions)) {
            PermissionsUtils.requestPermissions(this, permissions);
        }



    }
    private void initView() {
        listFragment = new ArrayList<>();

        showTask = GlobalData.getInstance().showTask;

        addFrament(Fragment1.class, R.layout.fragment_page1, R.id.tab_1, true);
        // With showTask false the second tab is hidden and no Fragment2 is added. Every later
        // fragment then moves down one index, so Fragment3 becomes page 1 and the fourth tab's
        // page becomes 2.
        if(showTask)
            addFrament(Fragment2.class, R.layout.fragment_page2, R.id.tab_2, false);
        else
            findViewById(R.id.tab_2).setVisibility(View.GONE);

        addFrament(Fragment3.class, R.layout.fragment_page3, R.id.tab_3, false);

        if(showTask)
            addFrament(Fragment4.class, R.layout.fragment_page4, R.id.tab_4, false);
        else {
            // Without the task page, the fourth tab hosts Fragment5 with the settings layout, and
            // its label is replaced to match.
            addFrament(Fragment5.class, R.layout.activity_setting, R.id.tab_4, false);
            RichButtonView tab = findViewById(R.id.tab_4);
            tab.setText("设置");
        }
    }

    @SuppressWarnings("unchecked")
    private void addFrament(Class fragmentClass, int layoutId, int buttonId, boolean selected) {
        Fragment fragment;
        try {
            fragment = (Fragment) fragmentClass.getConstructor(Context.class, int.class ).newInstance(MainActivity.this, layoutId);

            int index = listFragment.size();
            listFragment.add(fragment);
            RichButtonView tab = this.findViewById(buttonId);
            tab.setOnClickListener(this);
            tab.setTag(Integer.valueOf(index));
            if (selected)
                tab.setIconAlpha(1.0f);
            mTabs.add(tab);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        // Replaces the @InjectView field with a direct lookup. The adapter receives listFragment,
        // which initView has already filled.
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPgaerAdapter(getSupportFragmentManager(),listFragment));
        viewPager.addOnPageChangeListener(this);

    }
    /**
     * Clears every tab icon, lights the clicked tab, then jumps to its tagged page without
     * animation. A tab with no tag only changes its icon.
     */
    private void switchToTab(View view) {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setIconAlpha(0.0f);
        }
        RichButtonView tab = (RichButtonView) view;
        tab.setIconAlpha(1.0f);

        Integer idx = (Integer) tab.getTag();
        if (idx != null)
            viewPager.setCurrentItem(idx.intValue(), false);
    }

    @Override
    public void onClick(View view) {
        if( view instanceof RichButtonView ) {
            switchToTab(view);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset is zero when a page rests exactly in place, and there is then no
        // right-hand neighbour to fade. Example: position 1 with offset 0.25 gives tab 1 alpha
        // 0.75 and tab 2 alpha 0.25.
        if (positionOffset > 0) {
            RichButtonView left = mTabs.get(position);
            RichButtonView right = mTabs.get(position + 1);

            left.setPosition(position);
            left.setIconAlpha(1 - positionOffset);

            right.setPosition(position+1);
            right.setIconAlpha(positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        pagePosition = position;
        // Only passes the index to the tab. Icon alpha is left to onPageScrolled and switchToTab.
        RichButtonView tab = mTabs.get(position);
        tab.setPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    void showDispInfo(){
    }

    public void gotoGame() {
        // Dims the first tab and animates to the Fragment3 page, which is index 2 with the task
        // page present and 1 without it.
        mTabs.get(0).setIconAlpha(0.0f);
        viewPager.setCurrentItem(showTask ? 2 : 1, true);
    }

}
