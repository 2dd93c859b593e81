/*
 * Handles the server reply to the WeChat bind request sent from WechatTokenListener. On success,
 * onPretreatment copies the avatar, union id, open id and nickname saved on the activity into the
 * cached LYUserInfo. onResponse then closes the progress dialog, broadcasts user and task-count UI
 * updates, reloads withdrawal data and commits the bind-WeChat task for a reward. A failed reply
 * or an error is passed to the activity's withdraw result display.
 */
package calmevex.withdraw;

import android.content.Intent;

import com.jalbero.base.utils.LYMd5;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.activity.LYWithdrawalsActivity;
import com.jalbero.tasks.model.LYTaskInfo;
import com.jalbero.tasks.model.LYUserInfo;

import calmevex.task.TaskCommitter;
import calmevex.util.AppUtils;

/**
 * 微信绑定监听器
 */
public class WechatBindListener implements LYBaseRequest.RequestListener {
    public final LYWithdrawalsActivity activity;

    public WechatBindListener(LYWithdrawalsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPretreatment(LYBaseResponse result) {
        if (!result.isSuccess()) {
            return;
        }

        // The cached user object is changed in place with the values WechatTokenListener left on
        // the activity, then set back on the manager.
        LYUserInfo userInfo = LYTaskManager.instance.getUserInfo();
        userInfo.avatar = activity.wxAvatarUrl;
        userInfo.unionid = activity.wxUnionId;
        userInfo.openid = activity.wxOpenId;
        userInfo.user_name = activity.wxNickname;
        LYTaskManager.instance.userInfo = userInfo;
    }

    @Override
    public void onResponse(LYBaseResponse result) {
        if (result.isSuccess()) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }

            // 广播通知
            activity.context.sendBroadcast(new Intent("UPDATE_USER_UI"));
            // The intent action names are the contract with whatever receivers refresh the user UI
            // and task counts.
            activity.context.sendBroadcast(new Intent("UPDATE_TASK_COUNT"));

            AppUtils.showToast(activity.context, "");
            LYWithdrawalsActivity.reloadWithdrawalData(activity);

            // 奖励绑定微信
            String clickId = LYMd5.md5("bind_wechat_"
                    + LYTaskManager.instance.getUserInfo().user_id);

            // The click id is the MD5 of a fixed prefix plus the user id, so each user has a
            // single id for this task and repeated binds reuse it.
            TaskCommitter committer = new TaskCommitter(activity.context);
            committer.commitTask(LYTaskInfo.task_bind_wechat, clickId, 0, new TaskCommitter.CommitCallback() {
                @Override
                public void onReward(int taskType, int reward) {
                    // A reward changes the balance, so withdrawal data is loaded again; commit
                    // failures are ignored.
                    LYWithdrawalsActivity.reloadWithdrawalData(activity);
                }

                @Override
                public void onFailure(int taskType, String message) {
                }
            });

        } else {
            // The server's message is shown as the result; the progress dialog is not dismissed in
            // this listener.
            LYWithdrawalsActivity.showWithdrawResult(activity, result.getMsg());
        }
    }

    @Override
    public void onError(Exception result) {
        // Network or parsing errors show the result display without a server message.
        LYWithdrawalsActivity.showWithdrawResult(activity, "");
    }
}
