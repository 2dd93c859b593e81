/*
 * A BaseFragment tab that adds an LYTaskFragment into R.id.taskContainer when its view is set up,
 * and forwards every visibility hint to that child.
 */
package com.fenbebex.supercharge.fragment;

import android.content.Context;
import android.view.View;

import com.fenbebex.supercharge.R;
import com.jalbero.tasks.fragment.LYTaskFragment;

/**
 * The task-wall tab: hosts LYTaskFragment as TaskActivity does, and passes the tab's visibility on to it.
 */
public class Fragment2 extends BaseFragment {

    LYTaskFragment taskFragment;

    public Fragment2(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void initView(View view) {
        taskFragment = new LYTaskFragment();
        // commit is asynchronous, so the child attaches on a later main-thread pass; the field is
        // set at once, so hints reach it even before then.
        getChildFragmentManager().beginTransaction().add(R.id.taskContainer, taskFragment).commit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager adapters can call setUserVisibleHint before the view exists, when taskFragment
        // is still null.
        if (taskFragment != null) {
            taskFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
