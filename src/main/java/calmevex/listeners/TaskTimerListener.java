/*
 * Runs once per loop tick of the task wall. It advances the task manager's webTime, rebuilds the
 * reward-video row's countDown from TaskCommitter's remaining wait, and then manages the floating
 * red packet. The packet is hidden without a login or its task, is made visible with a delayed
 * message 1, and gets its label from FloatRedPacketDialog's remaining wait. All of this state is
 * shared through the task manager singleton and the fragment's views and handler.
 */
package calmevex.listeners;

import android.text.TextUtils;
import android.view.View;

import com.jalbero.base.utils.LYDateUtils;
import com.jalbero.base.utils.LYRxJavaUtil;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.fragment.LYTaskFragment;
import com.jalbero.tasks.model.LYTaskInfo;

import calmevex.dialog.FloatRedPacketDialog;
import calmevex.task.TaskCommitter;

/**
 * The wall's one-second tick: moves the network time on, counts down the reward video's wait (a row with a
 * countDown can't be tapped) and the red packet's wait.
 */
public class TaskTimerListener implements LYRxJavaUtil.OnRxLoopListener {

    /** The period the wall loops at. */
    public static final long PERIOD_MS = 1000;

    public final LYTaskFragment fragment;

    public TaskTimerListener(LYTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoop(long tick) {
        // webTime moves on by exactly one period per tick, on the assumption that ticks arrive
        // PERIOD_MS apart.
        LYTaskManager.instance.webTime += PERIOD_MS;

        LYTaskInfo video = LYTaskManager.instance.dailyTasks.get(LYTaskInfo.task_watch_reward_video);
        if (video != null) {
            long remaining = TaskCommitter.getRewardVideoRemaining(fragment.context);
            // wasCounting allows one last refresh that clears the text when the wait ends. With
            // 2000 ms left the row shows the countdown. When remaining reaches 0 the text becomes
            // empty and the adapter is notified one more time. After that, ticks with no wait
            // notify nothing.
            boolean wasCounting = !TextUtils.isEmpty(video.countDown);
            video.countDown = remaining > 0 ? LYDateUtils.parseCountDown(remaining) : "";
            if ((remaining > 0 || wasCounting) && fragment.dailyAdapter != null) {
                fragment.dailyAdapter.notifyDataSetChanged();
            }
        }

        View packetView = fragment.floatRedPacketView;
        if (packetView == null) {
            return;
        }
        // Without a login or a float-red-packet task the view is GONE, so the scroll listener's
        // visibility check stops its messages as well.
        if (!LYTaskManager.instance.getUserInfo().isLogin
                || LYTaskManager.instance.dailyTasks.get(LYTaskInfo.task_float_redpacket) == null) {
            packetView.setVisibility(View.GONE);
            return;
        }
        // Message 1 goes out only when the packet turns visible, one second later, and not on
        // every tick.
        if (packetView.getVisibility() != View.VISIBLE) {
            packetView.setVisibility(View.VISIBLE);
            fragment.handler.sendEmptyMessageDelayed(1, 1000);
        }
        long remaining = FloatRedPacketDialog.getRemaining(fragment.context);
        // The label can be tapped only once the wait is over, and then it shows the claim text
        // instead of a countdown.
        fragment.floatCountText.setEnabled(remaining <= 0);
        fragment.floatCountText.setText(remaining > 0 ? LYDateUtils.parseCountDown(remaining) : "领取");
    }
}
