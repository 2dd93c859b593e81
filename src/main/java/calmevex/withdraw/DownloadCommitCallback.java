/*
 * Handles the result of committing the app-download task. A reward sets the activity's
 * unlockGranted and shows the success dialog with the amount. A failure shows the message as a
 * toast, and taskType is used in neither branch.
 */
package calmevex.withdraw;

import calmevex.dialog.TaskSucceedDialog;
import calmevex.task.TaskCommitter;
import calmevex.util.AppUtils;

import com.jalbero.tasks.activity.LYCpdTaskActivity;

/**
 * The answer to the app-download task's commit: the reward is shown once, a failure is toasted.
 */
public class DownloadCommitCallback implements TaskCommitter.CommitCallback {
    public final LYCpdTaskActivity activity;

    public DownloadCommitCallback(LYCpdTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReward(int taskType, int reward) {
        activity.unlockGranted = true;
        TaskSucceedDialog.showSucceed(activity, reward);
    }

    @Override
    public void onFailure(int taskType, String message) {
        AppUtils.showToast(activity, message);
    }
}
