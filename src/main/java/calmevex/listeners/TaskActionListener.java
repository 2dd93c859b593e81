/*
 * Relays a commit result to the task fragment's UI. A reward opens the success dialog on its
 * activity with the coin amount, and a failure shows the message. taskType is not read in either
 * case.
 */
package calmevex.listeners;

import com.jalbero.tasks.fragment.LYTaskFragment;

import calmevex.dialog.TaskSucceedDialog;
import calmevex.task.TaskCommitter;
import calmevex.util.AppUtils;

/** Outcome of a task committed by the wall: the success dialog, or the server's message. */
public class TaskActionListener implements TaskCommitter.CommitCallback {

    public final LYTaskFragment fragment;

    public TaskActionListener(LYTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReward(int taskType, int reward) {
        TaskSucceedDialog.showSucceed(fragment.activity, reward);
    }

    @Override
    public void onFailure(int taskType, String message) {
        // showToast drops a null or empty message, so a failure without text shows nothing.
        AppUtils.showToast(fragment.context, message);
    }
}
