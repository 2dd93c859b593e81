package calmevex.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.fragment.LYBaiDuNewsFragment;
import com.jalbero.tasks.model.LYTaskInfo;

import calmevex.dialog.TaskSucceedDialog;
import calmevex.task.TaskCommitter;
import calmevex.util.AppUtils;

/**
 * Drags the reading timer within the screen and keeps its place; a tap claims the reading reward
 * once 5 articles are read, or says how many are left.
 */
public class NewsTouchListener implements View.OnTouchListener {
    public final LYBaiDuNewsFragment fragment;
    public final int screenHeight, screenWidth, viewWidth, viewHeight;
    public float downX, downY;
    public boolean dragging;

    public NewsTouchListener(LYBaiDuNewsFragment fragment, int screenHeight, int screenWidth, int viewWidth, int viewHeight) {
        this.fragment = fragment;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Context context = LYBaiDuNewsFragment.getFragmentContext(fragment);
        int dx = (int) (event.getRawX() - downX);
        int dy = (int) (event.getRawY() - downY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragging = true;
                    int minTop = LYDeviceUtils.dip2px(context, 60);
                    int maxTop = screenHeight - LYDeviceUtils.dip2px(context, 80) - viewHeight;
                    fragment.timerParams.leftMargin = Math.max(0, Math.min(fragment.timerLeftMargin + dx, screenWidth - viewWidth));
                    fragment.timerParams.topMargin = Math.max(minTop, Math.min(fragment.timerTopMargin + dy, maxTop));
                    v.requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    fragment.timerLeftMargin = fragment.timerParams.leftMargin;
                    fragment.timerTopMargin = fragment.timerParams.topMargin;
                    LYConfigUtils.setInt(context, "timer_left_margin", fragment.timerLeftMargin);
                    LYConfigUtils.setInt(context, "timer_top_margin", fragment.timerTopMargin);
                } else {
                    claim(context);
                }
                break;
        }
        return true;
    }

    public void claim(final Context context) {
        float progress = LYConfigUtils.getFloat(context, "read_progress");
        if (progress < 5) {
            AppUtils.showToast(context, "再阅读" + ((int) (5 - progress)) + "篇文章就可以领取阅读奖励了");
            return;
        }
        String taskKey = LYMd5.md5("read_" + System.currentTimeMillis() + LYTaskManager.instance.getUserInfo().user_id);
        new TaskCommitter(context).commitTask(LYTaskInfo.task_read_article, taskKey, 0, new TaskCommitter.CommitCallback() {
            @Override
            public void onReward(int taskType, int reward) {
                TaskSucceedDialog.showSucceed(context, reward);
                LYBaiDuNewsFragment.resetReadProgress(fragment);
                LYTaskInfo taskInfo = LYTaskManager.instance.dailyTasks.get(LYTaskInfo.task_read_article);
                if (taskInfo != null && taskInfo.count >= taskInfo.max) {
                    fragment.timerShown = false;
                    fragment.redPacketContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int taskType, String message) {
                AppUtils.showToast(context, message);
            }
        });
    }
}
