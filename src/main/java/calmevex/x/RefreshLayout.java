package calmevex.x;

/**
 * The refresh layout as the e0 callbacks receive it; SmartRefreshLayout implements it.
 */
public interface RefreshLayout {
}
