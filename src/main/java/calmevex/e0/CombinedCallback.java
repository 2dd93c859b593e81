/*
 * Merges the state-change, refresh and load-more callbacks into one interface, and declares state,
 * progress and item-check notifications.
 */
package calmevex.e0;

import calmevex.x.RefreshItem;
import calmevex.x.RefreshPart;

/**
 * 将所有的监听器合并组成一个监听器
 */
public interface CombinedCallback extends StateChangedCallback, RefreshCallback, LoadMoreCallback {
    void onStateChanged(RefreshPart type, boolean value);

    void onProgressChanged(RefreshItem item, int progress, int max);

    void onItemChecked(RefreshItem item, boolean isChecked);

}
