/*
 * Debounces scrolling on the wall. Each scroll event stops the float jump and sends message 2 at
 * once, while message 3 is removed and posted again one second later. Nothing happens while the
 * packet view is not visible.
 */
package calmevex.listeners;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.jalbero.tasks.fragment.LYTaskFragment;

/** Scrolling the wall tucks the red packet aside; it comes back a second after the scroll stops. */
public class TaskScrollListener implements NestedScrollView.OnScrollChangeListener {

    public final LYTaskFragment fragment;

    public TaskScrollListener(LYTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (fragment.floatRedPacketView.getVisibility() != View.VISIBLE) {
            return;
        }
        fragment.stopFloatJump();
        fragment.handler.sendEmptyMessage(2);
        // Removing the pending 3 first means a run of scroll events ends in a single 3, one second
        // after the last one. For example, scrolls at 0, 300 and 600 ms give one 3 at 1600 ms.
        fragment.handler.removeMessages(3);
        fragment.handler.sendEmptyMessageDelayed(3, 1000);
    }
}
