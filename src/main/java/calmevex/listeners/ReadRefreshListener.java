/*
 * Pull-down asks the read fragment for articles with loadMore false, so the load listener tags the
 * result as a refresh, with arg1 1.
 */
package calmevex.listeners;

import com.jalbero.tasks.fragment.LYBaiDuReadFragment;

import calmevex.e0.RefreshCallback;
import calmevex.x.RefreshLayout;

/**
 * Pull to refresh: loads the next page of the channel at the top.
 */
public class ReadRefreshListener implements RefreshCallback {
    public final LYBaiDuReadFragment fragment;

    public ReadRefreshListener(LYBaiDuReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(RefreshLayout rl) {
        fragment.loadArticles(false);
    }
}
