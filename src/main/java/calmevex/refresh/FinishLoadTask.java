/*
 * A Runnable that ends the layout's load-more when it runs. With noMoreData set, it finishes
 * through finishLoadMoreWithNoMoreData, so the layout also records that no more data follows.
 */
package calmevex.refresh;

import com.jalbero.tasks.third.smartrefresh.SmartRefreshLayout;

/**
 * Ends a load-more, posted to the layout.
 */
public class FinishLoadTask implements Runnable {
    public final SmartRefreshLayout layout;
    public final boolean success;
    public final boolean noMoreData;

    public FinishLoadTask(SmartRefreshLayout layout, boolean success, boolean noMoreData) {
        this.layout = layout;
        this.success = success;
        this.noMoreData = noMoreData;
    }

    @Override
    public void run() {
        if (noMoreData) {
            layout.finishLoadMoreWithNoMoreData();
        } else {
            layout.finishLoadMore();
        }
    }
}
