package calmevex.progress;

/**
 * Modes to determine what to show on the CircleProgressView's text label
 *
 */
public enum TextMode {
    /**
     * Being enum constants, exactly one mode is chosen at a time.
     */
    TEXT, PERCENT, VALUE
}
