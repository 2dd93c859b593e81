/*
 * Pull-up at the list end asks the read fragment for articles with loadMore true, which the load
 * listener then reports as arg1 2.
 */
package calmevex.listeners;

import com.jalbero.tasks.fragment.LYBaiDuReadFragment;

import calmevex.e0.LoadMoreCallback;
import calmevex.x.RefreshLayout;

/**
 * Reaching the end loads the next page below.
 */
public class ReadLoadMoreListener implements LoadMoreCallback {
    public final LYBaiDuReadFragment fragment;

    public ReadLoadMoreListener(LYBaiDuReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(RefreshLayout rl) {
        fragment.loadArticles(true);
    }
}
