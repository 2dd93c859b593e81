package calmevex.progress;

// Track the current spinning state
public enum SpinState {
    /**
     * The handler passes START_ANIMATING_AFTER_SPINNING only to listeners and never stores it in
     * view.spinState.
     */
    IDLE,
    SPINNING,
    END_SPINNING,
    END_SPINNING_START_ANIMATING,
    START_ANIMATING_AFTER_SPINNING, ANIMATING
}
