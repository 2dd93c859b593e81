package calmevex.x;

/**
 * Which part of the refresh layout a CombinedCallback state change is about.
 */
public interface RefreshPart {
}
