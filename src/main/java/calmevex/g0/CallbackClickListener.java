/*
 * Adapts a ClickAction to a view click listener: each click runs perform, and a null action makes
 * clicks do nothing.
 */
package calmevex.g0;

import android.view.View;

public final class CallbackClickListener implements View.OnClickListener {
    public final ClickAction callback;

    public CallbackClickListener(final ClickAction callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(final View v) {
        if (callback != null)
            callback.perform();
    }
}
