/*
 * Reveals the task content after a task-list request. The empty text and loading bar are hidden,
 * and then the sign days, task list and coins are redrawn from whatever the fragment already
 * holds.
 */
package calmevex.listeners;

import android.view.View;

import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.fragment.LYTaskFragment;

/** The task list after a login: the user is in, so the content shows and is filled. */
public class TaskRefreshRequestListener implements LYBaseRequest.RequestListener {

    public final LYTaskFragment fragment;

    public TaskRefreshRequestListener(LYTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(LYBaseResponse response) {
        fragment.emptyText.setVisibility(View.GONE);
        fragment.loadingBar.setVisibility(View.GONE);
        fragment.contentLayout.setVisibility(View.VISIBLE);
        fragment.refreshSignDays();
        fragment.refreshTaskList();
        fragment.refreshCoins();
    }

    @Override
    public void onError(Exception e) {
        // A failed request takes the same path, so the content shows with the data already held.
        // onResponse never reads its argument, so passing null is fine.
        onResponse(null);
    }

    @Override
    public void onPretreatment(LYBaseResponse response) {

    }
}
