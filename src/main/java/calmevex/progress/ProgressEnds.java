/*
 * Lists four options: none, start only, end only, or both.
 */
package calmevex.progress;

public enum ProgressEnds {
    NONE, START, END, BOTH
}
