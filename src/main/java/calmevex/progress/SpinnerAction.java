/*
 * These are the message codes for ProgressAnimationHandler; each constant's ordinal travels as
 * msg.what.
 */
package calmevex.progress;

// Handler actions
public enum SpinnerAction {
    START_SPINNING,
    STOP_SPINNING,
    SET_VALUE,
    SET_VALUE_ANIMATED,
    TICK
}
