package calmevex.progress;

/**
 * The interface for responding to state changes in the spinner.
 *
 */
public interface SpinStateListener {
    /**
     * Called when the state of the spinner changes.
     *
     * @param newState the new state of the spinner
     */
    void onStateChanged(SpinState newState);
}
