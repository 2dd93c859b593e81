/*
 * Handles a task-list request started by the fragment. The response itself is never read; only the
 * shared task manager's daily tasks are checked. Errors and pretreatment do nothing.
 */
package calmevex.listeners;

import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.fragment.LYTaskFragment;

/** The task list fetched for an empty cache: the lists are rebuilt only when tasks came, so no request loop. */
public class TaskResponseListener implements LYBaseRequest.RequestListener {

    public final LYTaskFragment fragment;

    public TaskResponseListener(LYTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(LYBaseResponse response) {
        // An empty map leaves the list as it is. The check reads the manager's state, not the
        // response.
        if (LYTaskManager.instance.dailyTasks.size() > 0) {
            fragment.refreshTaskList();
        }
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onPretreatment(LYBaseResponse response) {

    }
}
