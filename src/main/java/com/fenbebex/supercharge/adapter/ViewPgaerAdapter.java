/*
 * Serves pages from the given list by position, so each page is the same Fragment instance every
 * time. The list is kept, not copied, and getCount follows its size.
 */
package com.fenbebex.supercharge.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** The main screen's pages; the default behaviour keeps setUserVisibleHint, which reloads each page. */
public class ViewPgaerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> list;

    public ViewPgaerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
