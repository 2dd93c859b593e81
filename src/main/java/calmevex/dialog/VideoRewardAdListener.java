/*
 * Handles a click on the ad in a VideoRewardDialog by committing a short-video watch task, then
 * dismisses the dialog at once without waiting for the result. On a reward it shows
 * TaskSucceedDialog with the amount, resets the stored video progress and notifies the short video
 * activity. On a failure it shows the returned message as a toast.
 */
package calmevex.dialog;

import android.view.View;

import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.activity.LYShortVideoActivity;
import com.jalbero.tasks.model.LYTaskInfo;

import calmevex.task.TaskCommitter;
import calmevex.util.AppUtils;
import calmevex.withdraw.ShortVideoHelper;

public class VideoRewardAdListener implements NativeAdInfo.OnAdShowListener {
    public final VideoRewardDialog dialog;

    public VideoRewardAdListener(VideoRewardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(NativeAdInfo adInfo) {
        // Hashes "video_" plus the dialog's timestamp plus the user id; for example, timestamp
        // "123" and user 42 hash "video_12342", so each shown dialog gives its own id per user.
        String clickId = LYMd5.md5("video_" + dialog.timestamp + LYTaskManager.instance.getUserInfo().user_id);

        new TaskCommitter(dialog.context).commitTask(LYTaskInfo.task_watch_shortvideo, clickId, 0, new TaskCommitter.CommitCallback() {
            @Override
            public void onReward(int taskType, int reward) {
                TaskSucceedDialog.showSucceed(dialog.context, reward);

                LYConfigUtils.setInt(dialog.context, "video_progress", 0);

                // A non-null callback must be a ShortVideoHelper.VideoRewardListener, since it is
                // cast without a check.
                if (dialog.callback != null) {
                    ShortVideoHelper.VideoRewardListener rewardListener = (ShortVideoHelper.VideoRewardListener) dialog.callback;
                    LYShortVideoActivity.onVideoRewarded(rewardListener.helper.activity);
                }
            }

            @Override
            public void onFailure(int taskType, String message) {
                AppUtils.showToast(dialog.context, message);
            }
        });

        // Runs right after the commit is sent, so the callbacks above fire after the dialog is
        // gone and use only its context and callback.
        dialog.dismiss();
    }

    @Override
    public void removeItem(View view, NativeAdInfo adInfo) {

    }
}
