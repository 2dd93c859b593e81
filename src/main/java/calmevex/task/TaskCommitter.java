/*
 * Submits a completed task to the server for a coin reward. commitTask looks the task up by type
 * among LYTaskManager's daily tasks, then its novice tasks, and sends a SubmitTaskRequest only
 * while its count is below its max. A successful response updates the user's coin balance, today's
 * coins and the task count, broadcasts "UPDATE_COIN" and "UPDATE_TASK_COUNT", and reports through
 * CommitCallback. The response reads the callback field rather than the argument, so a second
 * commitTask before a reply replaces whom the first reply reaches.
 */
package calmevex.task;

import android.content.Context;
import android.content.Intent;

import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYLog;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.model.LYTaskInfo;
import com.jalbero.tasks.model.LYUserInfo;

import calmevex.response.CoinRewardResponse;
import calmevex.withdrawal.SubmitTaskRequest;

public final class TaskCommitter {
    public String tag = "TaskUtils";
    public Context context;
    public CommitCallback callback;

    public TaskCommitter(Context context) {

        this.context = context;
    }

    /**
     * Returns the stored next time minus the server time in LYTaskManager.instance.webTime. A
     * positive result is the wait still left. For example, 5000 and 3000 give 2000.
     */
    public static long getRewardVideoRemaining(Context context) {
        long nextTime = LYConfigUtils.getLong(context, "reward_video_next_time");
        long webTime = LYTaskManager.instance.webTime;
        return nextTime - webTime;
    }

    /**
     * clickId is sent as the request's taskId, and coin is passed through unchanged.
     */
    public void commitTask(final int taskType, String clickId, int coin, final CommitCallback callback) {
        this.callback = callback;
        // The same key is tried in dailyTasks first, then in noviceTasks.
        LYTaskInfo taskInfo = LYTaskManager.instance.dailyTasks.get(taskType);
        if (taskInfo == null) {
            taskInfo = LYTaskManager.instance.noviceTasks.get(taskType);
        }
        // An unknown task type sends nothing and never calls the callback.
        if (taskInfo != null) {
            LYLog.d(tag, "commitTask: " + taskInfo.task_name + "|max=" + taskInfo.max + "_count=" + taskInfo.count);
            // For example, max 5 with count 4 sends the request, while count 5 reports failure
            // without a network call.
            if (taskInfo.count < taskInfo.max) {
                SubmitTaskRequest.SubmitTaskRequestImpl builder = new SubmitTaskRequest.SubmitTaskRequestImpl(context);
                builder.coin = coin;
                builder.taskId = clickId;
                builder.taskType = taskType;
                builder.token = LYTaskManager.instance.getUserInfo().token;
                new SubmitTaskRequest(builder.context, builder).request(new LYBaseRequest.RequestListener() {
                    @Override
                    public void onResponse(LYBaseResponse response) {
                        if (response.isSuccess()) {
                            CoinRewardResponse rewardResponse = (CoinRewardResponse) response;
                            // The balance is replaced by the server's total, while todayCoin grows
                            // by the reward the server granted.
                            LYTaskManager.instance.getUserInfo().coin = rewardResponse.coin;
                            LYUserInfo userInfo = LYTaskManager.instance.getUserInfo();
                            userInfo.todayCoin = userInfo.todayCoin + rewardResponse.reward;
                            context.sendBroadcast(new Intent("UPDATE_COIN"));//通知更新

                            // The task is looked up again when the reply arrives, so the increment
                            // lands on whichever entry is held at that time.
                            LYTaskInfo taskInfo = LYTaskManager.instance.dailyTasks.get(taskType);
                            if (taskInfo == null) {
                                taskInfo = LYTaskManager.instance.noviceTasks.get(taskType);

                            }
                            if (taskInfo != null) {
                                // The local count rises only after a server success, so failed
                                // submissions do not use up the count < max allowance.
                                taskInfo.count = taskInfo.count + 1;
                            }
                            context.sendBroadcast(new Intent("UPDATE_TASK_COUNT"));//通知更新
                            TaskCommitter.this.callback.onReward(taskType, rewardResponse.reward);
                        } else {
                            TaskCommitter.this.callback.onFailure(taskType, response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Network errors reach the same onFailure as server rejections, with a
                        // fixed message.
                        TaskCommitter.this.callback.onFailure(taskType, "网络异常,请重试");
                    }

                    @Override
                    public void onPretreatment(LYBaseResponse response) {

                    }
                });
            } else {
                callback.onFailure(taskType, "该奖励已完成");
            }
        }


    }

    /**
     * Each sent request ends in one call to onReward or to onFailure. An unknown task type gets
     * neither.
     */
    public interface CommitCallback {
        void onReward(int taskType, int reward);

        void onFailure(int taskType, String message);
    }
}
