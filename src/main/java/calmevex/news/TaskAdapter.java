/*
 * Binds a list of task records to RecyclerView rows and turns a row click into that task's action.
 * Every row uses the one layout given at construction. With the novice layout, binding only sets a
 * banner image. With any other layout it fills the title, icon, description and progress count,
 * then shows either the done marker or a coin reward; for the reward video task a cooldown
 * countdown replaces the reward. A click opens the matching screen; for the reward video it loads
 * an ad, commits the task when the video completes, stores the next allowed time and refreshes the
 * rows. The fields rewardPending and pendingReward carry the commit result to the ad's close
 * callback, which shows the success dialog.
 */
package calmevex.news;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.ads.view.LYRewardVideoView;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYDateUtils;
import com.jalbero.base.utils.LYImageLoader;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.activity.LYArticleListActivity;
import com.jalbero.tasks.activity.LYCpdTaskActivity;
import com.jalbero.tasks.activity.LYH5TaskActivity;
import com.jalbero.tasks.activity.LYLotteryActivity;
import com.jalbero.tasks.activity.LYShortVideoActivity;
import com.jalbero.tasks.clean.utils.LYCleanManager;
import com.jalbero.tasks.fragment.LYTaskFragment;
import com.jalbero.tasks.model.LYTaskInfo;
import com.jalbero.tasks.utils.LYAdConfigUtils;

import java.util.ArrayList;
import java.util.List;

import calmevex.dialog.TaskSucceedDialog;
import calmevex.task.TaskCommitter;
import calmevex.util.AppUtils;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, so adapter and caller share
     * one list object and any change to it needs a notify call before rows reflect it.
     */
    public List<LYTaskInfo> tasks = new ArrayList<>();
    // layout resource used for every item
    public int layoutRes;
    public Activity activity;
    /**
     * Holds the ad view from the latest reward video click and is replaced on every such click;
     * onAdLoadSucceed shows the video through this field, not through a local variable.
     */
    public LYRewardVideoView rewardVideoView;
    // true once a finished reward video has been credited and the success dialog is still due
    public boolean rewardPending;
    // coins credited for the last reward video
    public int pendingReward;
    /**
     * Assigned by the caller after construction, since the constructor leaves it null; it is
     * passed to LYCleanManager when a clean, boost or cooler row is clicked.
     */
    public LYTaskFragment taskFragment;

    /**
     * Keeps the given references as they are; taskFragment is not set here.
     */
    public TaskAdapter(Activity activity, int layoutRes, List<LYTaskInfo> tasks) {
        this.activity = activity;
        this.tasks = tasks;
        this.layoutRes = layoutRes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but does not attach the view, because
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        TaskViewHolder viewHolder = new TaskViewHolder(view);
        // Views are looked up once per holder. Binding uses only imageView with the novice layout
        // and only the other views with any other layout, while contentView is used with both, so
        // a layout needs just the ids its own branch touches.
        viewHolder.imageView = view.findViewById(R.id.iv_image);
        viewHolder.iconView = view.findViewById(R.id.iv_icon);
        viewHolder.titleView = view.findViewById(R.id.tv_title);
        viewHolder.descView = view.findViewById(R.id.tv_desc);
        viewHolder.goldView = view.findViewById(R.id.tv_gold);
        viewHolder.countView = view.findViewById(R.id.tv_count);
        viewHolder.statusView = view.findViewById(R.id.tv_status_max);
        viewHolder.contentView = view.findViewById(R.id.content_view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The task is read from the shared list at the adapter position of this bind.
        LYTaskInfo task = tasks.get(position);
        TaskViewHolder viewHolder = (TaskViewHolder) holder;

        // The novice layout gets only a banner; title, count and reward are set only in the other
        // branch.
        if (layoutRes == R.layout.ly_item_task_novice) {

            // A non-empty remote image URL takes precedence; otherwise a bundled banner is chosen
            // by task_type.
            if (!TextUtils.isEmpty(task.image)) {
                LYImageLoader.with(activity).load(task.image).into(viewHolder.imageView);
            } else {

                switch (task.task_type) {
                    case LYTaskInfo.task_read_article:
                        viewHolder.imageView.setImageResource(R.drawable.banner_news);
                        break;
                    case LYTaskInfo.task_luck_draw:
                        viewHolder.imageView.setImageResource(R.drawable.banner_lottery);
                        break;
                    case LYTaskInfo.task_watch_reward_video:
                        viewHolder.imageView.setImageResource(R.drawable.banner_video);
                        break;
                    case LYTaskInfo.task_watch_shortvideo:
                        viewHolder.imageView.setImageResource(R.drawable.banner_shortvideo);
                        break;
                    case LYTaskInfo.task_app_download:
                        viewHolder.imageView.setImageResource(R.drawable.banner_download_app);
                        break;
                    case LYTaskInfo.task_clean:
                        viewHolder.imageView.setImageResource(R.drawable.banner_clean);
                        break;
                    case LYTaskInfo.task_boost:
                        viewHolder.imageView.setImageResource(R.drawable.banner_boost);
                        break;
                    case LYTaskInfo.task_cooler:
                        viewHolder.imageView.setImageResource(R.drawable.banner_cpu);
                        break;
                    case LYTaskInfo.task_app_wakeup:
                        viewHolder.imageView.setImageResource(R.drawable.banner_app);
                        break;
                    case LYTaskInfo.task_idiom:
                        viewHolder.imageView.setImageResource(R.drawable.banner_guess);
                        break;
                    case LYTaskInfo.task_answer:
                        viewHolder.imageView.setImageResource(R.drawable.banner_answer);
                        break;
                    default:
                        // unknown type: clear the banner
                        viewHolder.imageView.setImageResource(0);
                        break;
                }
            }

        } else {

            // From here every view except imageView is filled for the non-novice layout.
            viewHolder.titleView.setText(task.task_name);

            // Uses the same fallback pattern as the banner, but an unknown type gets the coin icon
            // instead of a cleared image.
            if (!TextUtils.isEmpty(task.icon)) {
                LYImageLoader.with(activity).load(task.icon).into(viewHolder.iconView);
            } else {

                switch (task.task_type) {
                    case LYTaskInfo.task_read_article:
                        viewHolder.iconView.setImageResource(R.drawable.ic_task_news);
                        break;
                    case LYTaskInfo.task_luck_draw:
                        viewHolder.iconView.setImageResource(R.drawable.ic_task_lottery);
                        break;
                    case LYTaskInfo.task_watch_reward_video:
                        viewHolder.iconView.setImageResource(R.drawable.ic_task_video);
                        break;
                    case LYTaskInfo.task_watch_shortvideo:
                        viewHolder.iconView.setImageResource(R.drawable.ic_task_shortvideo);
                        break;
                    case LYTaskInfo.task_app_download:
                        viewHolder.iconView.setImageResource(R.drawable.ic_task_download_app);
                        break;
                    case LYTaskInfo.task_clean:
                        viewHolder.iconView.setImageResource(R.drawable.ic_task_clean);
                        break;
                    case LYTaskInfo.task_boost:
                        viewHolder.iconView.setImageResource(R.drawable.ic_task_boost);
                        break;
                    case LYTaskInfo.task_cooler:
                        viewHolder.iconView.setImageResource(R.drawable.ic_task_cpu);
                        break;
                    case LYTaskInfo.task_app_wakeup:
                        viewHolder.iconView.setImageResource(R.drawable.ic_task_wakeup);
                        break;
                    case LYTaskInfo.task_idiom:
                        viewHolder.iconView.setImageResource(R.drawable.ic_task_idiom);
                        break;
                    case LYTaskInfo.task_answer:
                        viewHolder.iconView.setImageResource(R.drawable.ic_task_answer);
                        break;
                    default:
                        viewHolder.iconView.setImageResource(R.drawable.ic_btn_coin);
                        break;
                }
            }

            // The description is set as given, without any formatting.
            viewHolder.descView.setText(task.task_desc);

            // Lottery, H5, idiom and answer rows never show a count. Any other type shows one only
            // when max is above 1.
            if (task.task_type == LYTaskInfo.task_luck_draw || task.task_type == LYTaskInfo.task_h5 || task.task_type == LYTaskInfo.task_idiom || task.task_type == LYTaskInfo.task_answer) {
                viewHolder.countView.setVisibility(View.GONE);
            } else {

                if (task.max > 1) {
                    viewHolder.countView.setVisibility(View.VISIBLE);

                    // With count 1 and max 11 the text is " 1/11" and the highlighted part is "
                    // 1". The leading space makes the match land only on the count at the start,
                    // not on the digits of max after the slash.
                    String allStr = " " + task.count + "/" + task.max;
                    String colorStr = " " + task.count;
                    SpannableString spannableString = AppUtils.highlightAllMatches(activity.getResources().getColor(R.color.red), allStr, colorStr);
                    viewHolder.countView.setText(spannableString);
                } else {
                    viewHolder.countView.setVisibility(View.GONE);
                }
            }

            // A done row swaps the reward for the status view, so goldView and statusView are
            // never visible together.
            if (task.done) {
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.goldView.setVisibility(View.GONE);
            } else {

                // Stays 0 for every type other than the reward video, so only that row can show a
                // timer.
                long countdown = 0;
                if (task.task_type == LYTaskInfo.task_watch_reward_video) {// reward video: time left until it can be watched again
                    countdown = TaskCommitter.getRewardVideoRemaining(activity);
                }

                // When the cooldown is active, the text is gold with no coin drawable and shows
                // the formatted time left. Otherwise the text is white with a coin icon and shows
                // the reward.
                if (countdown > 0) {
                    viewHolder.goldView.setTextColor(activity.getResources().getColor(R.color.gold));
                    viewHolder.goldView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // Formats a second reading of the remaining time rather than the countdown
                    // value just checked.
                    viewHolder.goldView.setText(LYDateUtils.parseCountDown(TaskCommitter.getRewardVideoRemaining(activity)));
                } else {
                    viewHolder.goldView.setTextColor(activity.getResources().getColor(R.color.white));
                    viewHolder.goldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_coin, 0, 0, 0);
                    // Shows the total for all repeats, not the reward for one run: reward 10 with
                    // max 5 formats 50 into gold_add.
                    viewHolder.goldView.setText(activity.getResources().getString(R.string.gold_add, task.reward * task.max));
                }

                // Both visibilities are set on every bind, because holders are recycled from rows
                // that may have been done.
                viewHolder.goldView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setVisibility(View.GONE);
            }
        }

        // A fresh listener is attached on every bind and replaces the old one. It captures this
        // position's task, so a recycled holder always acts on the task it currently shows.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rows carrying a countDown value ignore clicks, as does the reward video row while
                // its cooldown lasts.
                if (!TextUtils.isEmpty(task.countDown) || task.task_type == LYTaskInfo.task_watch_reward_video && TaskCommitter.getRewardVideoRemaining(activity) > 0) {
                    return;
                }

                // The done check comes after the cooldown guard, so a done row that still has a
                // countDown value gets no toast.
                if (task.done) {
                    AppUtils.showToast(activity, "该任务今日已完成，请继续完成其他任务");
                    return;
                }

                // Types with no case here, such as idiom, answer and app wakeup, do nothing on
                // click.
                switch (task.task_type) {
                    case LYTaskInfo.task_read_article:
                        activity.startActivity(new Intent(activity, LYArticleListActivity.class));
                        break;
                    case LYTaskInfo.task_watch_shortvideo:
                        activity.startActivity(new Intent(activity, LYShortVideoActivity.class));
                        break;
                    case LYTaskInfo.task_watch_reward_video:
                        // A new ad view is built on each click, with its ad id read from the ad
                        // config under the key reward_video.
                        rewardVideoView = new LYRewardVideoView(activity, LYAdConfigUtils.getAdId(activity, "reward_video"), new LYRewardVideoView.OnRewardVideoListener() {
                            @Override
                            public void onAdLoadSucceed() {
                                // Showing starts only after a successful load, which
                                // loadRewardVideoAd below triggers.
                                rewardVideoView.showVideo();
                            }

                            @Override
                            public void onAdLoadFail(String error) {
                                AppUtils.showToast(activity, "视频加载失败");
                            }

                            @Override
                            public void onAdShow() {
                                // Clears the flag so a reward left over from an earlier video
                                // cannot bring up the dialog for this one.
                                rewardPending = false;
                            }

                            @Override
                            public void onAdClick() {

                            }

                            @Override
                            public void onAdClose() {

                                // The success dialog appears on close only if the commit callback
                                // has already set rewardPending by then.
                                if (rewardPending) {
                                    TaskSucceedDialog.showSucceed(activity, pendingReward);
                                }
                            }

                            @Override
                            public void onVideoComplete() {
                                // Both values are reset before the commit, so onAdClose shows
                                // nothing unless onReward runs for this completion.
                                rewardPending = false;
                                pendingReward = 0;

                                // The click id hashes a prefix, the current time in milliseconds
                                // and the user id, so each completion gets its own id. It assumes
                                // getUserInfo() returns a user.
                                String clickId = LYMd5.md5("reward_video_" + System.currentTimeMillis() + LYTaskManager.instance.getUserInfo().user_id);
                                // Commits the reward video task with the generated click id and 0
                                // as the third argument. A success sets the pending reward; a
                                // failure only shows the server message.
                                new TaskCommitter(activity).commitTask(LYTaskInfo.task_watch_reward_video, clickId, 0, new TaskCommitter.CommitCallback() {
                                    @Override
                                    public void onReward(int taskType, int reward) {
                                        rewardPending = true;
                                        pendingReward = reward;
                                        // next reward video is available three minutes later
                                        LYConfigUtils.setLong(activity, "reward_video_next_time", LYTaskManager.instance.webTime + 3 * 60 * 1000L);
                                        // Rebinds every row so the reward video row is drawn again
                                        // after the commit.
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int taskType, String message) {
                                        AppUtils.showToast(activity, message);
                                    }
                                });
                            }
                        });

                        // Loading starts only after the field has been assigned, because the load
                        // callback reads rewardVideoView.
                        rewardVideoView.loadRewardVideoAd(true, false);
                        break;
                    case LYTaskInfo.task_h5:
                    case LYTaskInfo.task_new_h5:
                        // An H5 task with an empty URL does nothing on click. Otherwise the URL
                        // and the task name are passed as extras.
                        if (!TextUtils.isEmpty(task.url)) {
                            Intent intent = new Intent(activity, LYH5TaskActivity.class);
                            intent.putExtra("url", task.url);
                            intent.putExtra("title", task.task_name);
                            activity.startActivity(intent);
                        }
                        break;
                    case LYTaskInfo.task_luck_draw:
                        activity.startActivity(new Intent(activity, LYLotteryActivity.class));
                        break;
                    case LYTaskInfo.task_app_download:
                        Intent intent = new Intent(activity, LYCpdTaskActivity.class);
                        // Passes the reward for a single run, not the reward times max total shown
                        // on the row.
                        intent.putExtra("coin", task.reward);
                        activity.startActivity(intent);
                        break;
                    case LYTaskInfo.task_clean:
                        // Clean, boost and cooler all open the clean page through taskFragment;
                        // the task type passed tells them apart.
                        LYCleanManager.startCleanPage(taskFragment, LYTaskInfo.task_clean);
                        break;
                    case LYTaskInfo.task_boost:
                        LYCleanManager.startCleanPage(taskFragment, LYTaskInfo.task_boost);
                        break;
                    case LYTaskInfo.task_cooler:
                        LYCleanManager.startCleanPage(taskFragment, LYTaskInfo.task_cooler);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the size of the shared list, so items added or removed by the caller show only
        // after a notify call.
        return tasks.size();
    }

    /**
     * A plain holder whose view fields are filled in onCreateViewHolder rather than in its
     * constructor.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder {

        public View contentView;
        // banner shown by the novice layout
        public ImageView imageView;
        public ImageView iconView;
        public TextView titleView;
        public TextView descView;
        public TextView goldView;
        public TextView countView;
        // shown once the task is done
        public TextView statusView;

        public TaskViewHolder(View itemView) {
            super(itemView);
        }
    }
}
