/*
 * Shows a list page with white status and navigation bars and dark status icons, hosting one
 * LYBaiDuNewsFragment that initViewAndEvent adds to the fragmentContainer view.
 */
package com.jalbero.tasks.activity;

import android.os.Bundle;

import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragmentActivity;
import com.jalbero.tasks.fragment.LYBaiDuNewsFragment;

import calmevex.util.AppUtils;

public class LYArticleListActivity extends LYBaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_article_list);
        setStatusBarColor(activity.getResources().getColor(R.color.white));
        setNavBarColor(activity.getResources().getColor(R.color.white));
        AppUtils.applyStatusBarDarkMode(activity);
    }

    @Override
    public void initViewAndEvent() {
        LYBaiDuNewsFragment newsFragment = new LYBaiDuNewsFragment();
        // The fragment is added without a back stack entry, so pressing back leaves the activity
        // instead of removing the fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, newsFragment).commit();
    }

}
