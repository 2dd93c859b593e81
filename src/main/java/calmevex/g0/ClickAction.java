/*
 * A single no-argument action, run by CallbackClickListener on each click.
 */
package calmevex.g0;

public interface ClickAction {
    void perform();
}
