package calmevex.e0;

import calmevex.x.RefreshLayout;
import calmevex.state.RefreshStatus;

/**
 * Given both the previous and the new RefreshStatus, so implementers can compare transitions.
 */
public interface StateChangedCallback {
    void onStateChanged(RefreshLayout rl, RefreshStatus oldState, RefreshStatus newState);
}
