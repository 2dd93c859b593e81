/*
 * Extends the base task adapter for the novice grid. Each bound cell gets a default banner when
 * its task has no image, and a click handler chosen by the task's state and type. Done tasks only
 * show a toast. The video task loads and shows a reward video. The three tool tasks open the clean
 * page for the matching regular task type. When the video completes, the commit goes through
 * TaskCommitter, and TaskActionListener shows the outcome.
 */
package calmevex.news;

import android.app.Activity;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.ads.view.LYRewardVideoView;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.clean.utils.LYCleanManager;
import com.jalbero.tasks.model.LYTaskInfo;
import com.jalbero.tasks.utils.LYAdConfigUtils;

import java.util.List;

import calmevex.listeners.TaskActionListener;
import calmevex.task.TaskCommitter;
import calmevex.util.AppUtils;

/**
 * The novice grid (tasks 1001-1004): clean, boost and cooler open their tool, whose result pays the task
 * (LYTaskFragment.onActivityResult); the video cell pays task 1004 when the reward video completes.
 */
public class NoviceTaskAdapter extends TaskAdapter {

    public NoviceTaskAdapter(Activity activity, int layoutRes, List<LYTaskInfo> tasks) {
        super(activity, layoutRes, tasks);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs first, so whatever is set below on the same views takes its place.
        super.onBindViewHolder(holder, position);
        LYTaskInfo task = tasks.get(position);
        TaskViewHolder viewHolder = (TaskViewHolder) holder;
        if (TextUtils.isEmpty(task.image)) {
            // Banners follow the type offset from the novice clean type: 0 is clean, 1 boost, 2
            // cpu and 3 video.
            int[] banners = {R.drawable.banner_clean, R.drawable.banner_boost, R.drawable.banner_cpu, R.drawable.banner_video};
            int index = task.task_type - LYTaskInfo.task_novice_clean;
            // A type outside those four sets resource 0 instead of indexing past the array.
            viewHolder.imageView.setImageResource(index >= 0 && index < banners.length ? banners[index] : 0);
        }
        // The listener captures this position's task, so a rebound holder gets a new listener with
        // its own task.
        viewHolder.contentView.setOnClickListener(view -> {
            if (task.done) {
                AppUtils.showToast(activity, "该任务已完成，请继续完成其他任务");
            } else if (task.task_type == LYTaskInfo.task_novice_watch_reward_video) {
                playRewardVideo();
            } else if (task.task_type >= LYTaskInfo.task_novice_clean && task.task_type <= LYTaskInfo.task_novice_cooler) {
                // Shifts the novice type onto the regular tool types: novice clean opens
                // task_clean, and the next two open task_clean + 1 and + 2. The task fragment is
                // passed so that its onActivityResult receives the result.
                LYCleanManager.startCleanPage(taskFragment, task.task_type - LYTaskInfo.task_novice_clean + LYTaskInfo.task_clean);
            }
        });
    }

    private void playRewardVideo() {
        // A new view is made on every tap and stored in the field, which the load callback reads
        // to show the video.
        rewardVideoView = new LYRewardVideoView(activity, LYAdConfigUtils.getAdId(activity, "reward_video"), new LYRewardVideoView.OnRewardVideoListener() {
            @Override
            public void onAdLoadSucceed() {
                rewardVideoView.showVideo();
            }

            @Override
            public void onAdLoadFail(String error) {
                AppUtils.showToast(activity, "视频加载失败");
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onVideoComplete() {
                // The click id is an MD5 of a fixed prefix plus the user id, so it is the same on
                // every completion by the same user.
                String clickId = LYMd5.md5("novice_video_" + LYTaskManager.instance.getUserInfo().user_id);
                new TaskCommitter(activity).commitTask(LYTaskInfo.task_novice_watch_reward_video, clickId, 0, new TaskActionListener(taskFragment));
            }
        });
        rewardVideoView.loadRewardVideoAd(true, false);
    }
}
