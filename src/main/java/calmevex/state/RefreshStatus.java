package calmevex.state;

/**
 * State of the refresh layout (SmartRefreshLayout.t0).
 */
public enum RefreshStatus {
    None, Refreshing, Loading
}
