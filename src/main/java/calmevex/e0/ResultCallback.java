package calmevex.e0;

import calmevex.x.RefreshLayout;

/**
 * Receives the RefreshLayout on a result; CombinedCallback merges it with two others.
 */
public interface ResultCallback {
    void onResult(RefreshLayout rl);
}
