/*
 * Reads host.reward when it runs rather than when it was created, then enables startButton again
 * so another spin can begin.
 */
package calmevex.withdraw;

import calmevex.dialog.TaskSucceedDialog;

/** Runs on the UI thread once the wheel stopped on the prize: shows the coins paid and allows the next spin. */
public class ShowResultRunnable implements Runnable {
    public final LuckySpinListener listener;

    public ShowResultRunnable(LuckySpinListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Everything is reached through listener.host; the runnable itself keeps only the
        // listener.
        TaskSucceedDialog.showSucceed(listener.host.activity, listener.host.reward);
        listener.host.startButton.setEnabled(true);
    }
}
