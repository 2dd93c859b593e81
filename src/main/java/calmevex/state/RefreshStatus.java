/*
 * Three states: idle, pulling to refresh, and loading more at the end.
 */
package calmevex.state;

/**
 * State of the refresh layout (SmartRefreshLayout.state).
 */
public enum RefreshStatus {
    None, Refreshing, Loading
}
