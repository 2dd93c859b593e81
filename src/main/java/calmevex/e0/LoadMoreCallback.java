package calmevex.e0;

import calmevex.x.RefreshLayout;

/**
 * Called with the RefreshLayout to load more; CombinedCallback merges it with two others.
 */
public interface LoadMoreCallback {
    void onLoadMore(RefreshLayout rl);
}
