package calmevex.e0;

import calmevex.x.RefreshLayout;

/**
 * Receives the RefreshLayout on completion; one of the interfaces CombinedCallback merges.
 */
public interface CompleteCallback {
    void onComplete(RefreshLayout rl);
}
