package calmevex.listeners;

import com.jalbero.tasks.fragment.LYBaiDuReadFragment;

import calmevex.e0.ResultCallback;
import calmevex.x.RefreshLayout;

/**
 * Reaching the end loads the next page below.
 */
public class ReadLoadMoreListener implements ResultCallback {
    public final LYBaiDuReadFragment fragment;

    public ReadLoadMoreListener(LYBaiDuReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(RefreshLayout rl) {
        fragment.loadArticles(true);
    }
}
