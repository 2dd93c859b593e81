/*
 * A Runnable that ends the layout's pull-to-refresh when it runs, by passing 0 to finishRefresh.
 */
package calmevex.refresh;

import com.jalbero.tasks.third.smartrefresh.SmartRefreshLayout;

/**
 * Ends a pull-to-refresh, posted to the layout.
 */
public class FinishRefreshTask implements Runnable {
    public final SmartRefreshLayout layout;
    public final boolean success;

    public FinishRefreshTask(SmartRefreshLayout layout, boolean success) {
        this.layout = layout;
        this.success = success;
    }

    @Override
    public void run() {
        layout.finishRefresh(0);
    }
}
