/*
 * Watches vertical drags on its first child and turns them into refresh or load-more calls,
 * tracking a single RefreshStatus so only one runs at a time. pull decides on each move event.
 * state returns to None only through finishRefresh, finishLoadMore or
 * finishLoadMoreWithNoMoreData, so until one of them runs every further drag is ignored.
 */
package com.jalbero.tasks.third.smartrefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import calmevex.e0.RefreshCallback;
import calmevex.e0.LoadMoreCallback;
import calmevex.state.RefreshStatus;
import calmevex.x.RefreshLayout;

/**
 * Holds one scrolling view: a pull down at its top refreshes, a pull up at its bottom loads more.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /** Pull-to-refresh allowed. */
    public boolean enableRefresh = true;
    /** Called on pull-to-refresh. */
    public RefreshCallback refreshCallback;
    public LoadMoreCallback loadMoreCallback;
    public RefreshStatus state = RefreshStatus.None;
    /** The view's handler, set once it is attached to a window. */
    public Handler handler;
    public boolean noMoreData;
    public float downY;
    public int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the load-more callback. */
    public void setLoadMoreCallback(LoadMoreCallback callback) {
        loadMoreCallback = callback;
    }

    /** Finishes loading more. */
    public void finishLoadMore() {
        state = RefreshStatus.None;
    }

    /** Finishes a refresh after delayed ms; more data may load again. */
    public void finishRefresh(int delayed) {
        postDelayed(() -> {
            state = RefreshStatus.None;
            // Clearing noMoreData lets a pull up load more again after the refresh.
            noMoreData = false;
        }, delayed);
    }

    /** Finishes loading more: all data loaded. */
    public void finishLoadMoreWithNoMoreData() {
        state = RefreshStatus.None;
        noMoreData = true;
    }

    /** Starts a refresh after delayed ms. */
    public void autoRefresh(int delayed) {
        postDelayed(() -> {
            // Rechecks state when the post runs, so several posts queued during one drag start
            // only one refresh.
            if (state == RefreshStatus.None && refreshCallback != null) {
                state = RefreshStatus.Refreshing;
                refreshCallback.onRefresh(this);
            }
        }, delayed);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler = getHandler();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting once a pull starts takes the rest of the gesture away from the child.
        return pull(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pull(ev);
        // Always true, so this layout keeps getting the gesture's later events.
        return true;
    }

    /** Starts a refresh on a pull down at the content's top, or a load-more on a pull up at its bottom. */
    public boolean pull(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // downY is reset on every press, so dy is measured from where this gesture began.
            downY = ev.getY();
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || state != RefreshStatus.None || getChildCount() == 0) {
            return false;
        }
        float dy = ev.getY() - downY;
        View content = getChildAt(0);
        // With touchSlop 8 and a press at y 100, a move to y 110 gives dy 10: that refreshes if
        // the child can't scroll further up.
        if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
            autoRefresh(0);
        } else if (dy < -touchSlop && loadMoreCallback != null && !noMoreData && !content.canScrollVertically(1)) {
            // Set at once, unlike a refresh, which changes state only when autoRefresh's post
            // runs.
            state = RefreshStatus.Loading;
            loadMoreCallback.onLoadMore(this);
        } else {
            return false;
        }
        return true;
    }
}
