package calmevex.progress;

/**
 * The direction the spinner should move when spinning.
 *
 */
public enum SpinDirection {
    /**
     * Clockwise spinning
     */
    CW,
    /**
     * Counter-clockwise spinning
     */
    CCW
}
