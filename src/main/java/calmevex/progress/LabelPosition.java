package calmevex.progress;

/**
 * Positions to indicate where the label of the CircleProgressView is drawn
 */
public enum LabelPosition {
    /**
     * Six fixed positions, and exactly one is chosen at a time.
     */
    TOP, BOTTOM, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
}
