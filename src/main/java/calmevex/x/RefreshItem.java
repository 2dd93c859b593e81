package calmevex.x;

/**
 * A part of the refresh layout (header, footer) named in CombinedCallback.
 */
public interface RefreshItem {
}
