package calmevex.e0;

import calmevex.x.RefreshLayout;

/**
 * Called with the RefreshLayout when a refresh starts; one of the interfaces CombinedCallback merges.
 */
public interface RefreshCallback {
    void onRefresh(RefreshLayout rl);
}
