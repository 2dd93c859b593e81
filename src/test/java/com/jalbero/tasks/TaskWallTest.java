/*
 * Drives the task wall fragment inside a TaskActivity under Robolectric, against a StandInServer
 * that is started before each test and stopped, with singletons reset, after it. Each test first
 * calls openWall, which builds the activity, takes its first fragment as the wall, and polls until
 * the content is shown and the daily list has rows, so later assertions see a logged-in wall. Rows
 * are tapped through tapRow after a forced layout, and position finds a row by its task_type, so
 * the tests don't depend on list order. Coin changes are read back from the wall's coin text
 * through coins.
 */
package com.jalbero.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbebex.supercharge.TestSupport;
import com.fenbebex.supercharge.activity.TaskActivity;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.tasks.activity.LYArticleListActivity;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;
import com.jalbero.tasks.fragment.LYTaskFragment;
import com.jalbero.tasks.model.LYTaskInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import calmevex.dialog.FloatRedPacketDialog;
import calmevex.dialog.RewardDialog;
import calmevex.dialog.TaskSucceedDialog;
import calmevex.listeners.TaskTimerListener;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task wall as TaskActivity hosts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TaskWallTest {
    /**
     * Set in setUp and kept so tearDown can stop it; activity and wall stay null until openWall
     * runs.
     */
    StandInServer server;
    TaskActivity activity;
    LYTaskFragment wall;

    @Before
    public void setUp() {
        server = TestSupport.startServer(true);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        // Paired with stopServer, so the next test begins with a new server and reset singletons
        // rather than this test's login.
        TestSupport.resetSingletons();
    }

    /** Opens the wall and waits until it logged in and filled its lists. */
    void openWall() {
        activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // The wall is the first fragment the activity's fragment manager holds; the cast fails if
        // TaskActivity adds something else first.
        wall = (LYTaskFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // waitFor polls until both conditions hold at once. The visible content and a non-empty
        // daily list together mean the login and the task lists have both come back.
        TestSupport.waitFor(() -> wall.contentLayout.getVisibility() == View.VISIBLE && wall.dailyAdapter.getItemCount() > 0);
    }

    int coins() {
        // parseInt throws if the coin text holds anything but a plain integer, so the wall must
        // show the bare count.
        return Integer.parseInt(wall.currentCoinText.getText().toString());
    }

    /** Taps a row of a task list, laid out first. */
    void tapRow(RecyclerView list, int position) {
        // The list is measured and laid out by hand within 1080 by 5000 pixels, so that holders
        // exist for the rows that fit. A row placed beyond that height gets no holder, and the
        // chained call then throws a NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // The click goes to the row's content_view child, which is where the row listens, not to
        // the item view itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content_view).performClick();
    }

    int position(List<LYTaskInfo> tasks, int type) {
        // Returns the first task of that type; any later duplicate is never reached.
        for (int i = 0; i < tasks.size(); i++) if (tasks.get(i).task_type == type) return i;
        // A missing type fails with the type in the message, instead of returning an index that
        // tapRow could not use.
        throw new AssertionError("no task " + type);
    }

    @Test
    public void openingTheWallLogsInAndShowsTheCoins() throws Exception {
        openWall();
        assertTrue(activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).exported);
        assertEquals(View.GONE, wall.loadingBar.getVisibility());
        // A new user starts with 1000 coins, the new_user_coin value in the server's stub config.
        assertEquals(1000, coins());
        assertTrue(LYTaskManager.instance.getUserInfo().isLogin);
        // The sign-in strip shows seven days.
        assertEquals(7, wall.signDayAdapter.getItemCount());
        // Turned: the re-created screen holds its restored wall alone.
        assertEquals(1, Robolectric.buildActivity(TaskActivity.class).setup().recreate().get()
                .getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void signingInPaysTheDayAndShowsTheRewardDialog() {
        openWall();
        wall.signButton.performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RewardDialog);
        // Signing pays 50 coins, so 1000 becomes 1050, and the button is then disabled and
        // relabelled.
        assertEquals(1050, coins());
        assertEquals("已签到", wall.signButton.getText().toString());
        assertFalse(wall.signButton.isEnabled());
        // Day 0 of the strip is the one marked as signed.
        assertTrue(wall.signDayAdapter.days.get(0).isSign);
    }

    @Test
    public void noviceVideoCellPaysItsTask() {
        openWall();
        assertEquals(View.VISIBLE, wall.noviceLayout.getVisibility());
        assertEquals(4, wall.noviceAdapter.getItemCount());
        // Novice task 1004 pays 500 coins, 1000 to 1500, and its count on the manager becomes 1.
        tapRow(wall.noviceTaskList, position(wall.noviceAdapter.tasks, 1004));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TaskSucceedDialog);
        assertEquals(1500, coins());
        assertEquals(1, LYTaskManager.instance.noviceTasks.get(1004).count);
    }

    @Test
    public void dailyTasksOpenTheirScreenAndPayTheRewardVideo() {
        openWall();
        List<LYTaskInfo> tasks = wall.dailyAdapter.tasks;
        // Daily tasks must be in ascending order_id; equal neighbours are allowed.
        for (int i = 1; i < tasks.size(); i++) assertTrue(tasks.get(i - 1).order_id <= tasks.get(i).order_id);
        tapRow(wall.dailyTaskList, position(tasks, 1));
        // Type 1 starts LYArticleListActivity. The check needs no wait because it reads the next
        // started activity directly.
        assertEquals(LYArticleListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapRow(wall.dailyTaskList, position(tasks, 3));
        // Type 3, the reward video, pays 100 coins, 1000 to 1100.
        TestSupport.waitFor(() -> coins() == 1100);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TaskSucceedDialog, 100);  // at the video's close
        // One timer tick is enough to fill task 3's countDown text once the video has paid.
        new TaskTimerListener(wall).onLoop(0);
        assertFalse(LYTaskManager.instance.dailyTasks.get(3).countDown.isEmpty());
    }

    @Test
    public void theRewardVideoRowIgnoresTapsDuringItsCooldown() {
        openWall();
        // A video watched a minute ago: the row shows the wait at once, before the wall's next tick.
        LYConfigUtils.setLong(activity, "reward_video_next_time", LYTaskManager.instance.webTime + 2 * 60 * 1000L);
        // Rebinding makes the row read the new next-time value, which is two minutes after
        // webTime.
        wall.dailyAdapter.notifyDataSetChanged();
        tapRow(wall.dailyTaskList, position(wall.dailyAdapter.tasks, 3));
        // With the cooldown running the tap starts no video, so the adapter records no
        // rewardVideoView.
        assertNull(wall.dailyAdapter.rewardVideoView);
        // The wall's tick outlives the test and would carry this cooldown into the next test's row.
        LYConfigUtils.setLong(activity, "reward_video_next_time", 0);
    }

    @Test
    public void cleanTaskPaysOnReturnFromTheTool() {
        openWall();
        tapRow(wall.dailyTaskList, position(wall.dailyAdapter.tasks, 12));
        // The tool is opened for a result, so the wall can pay when it returns.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(JunkCleanActivity.class.getName(), started.getComponent().getClassName());
        // The result names the tool by its simple class name under "class", which is the extra the
        // wall reads back.
        Intent result = new Intent().putExtra("class", JunkCleanActivity.class.getSimpleName());
        wall.onActivityResult(0x2329, Activity.RESULT_OK, result);
        // The same result is delivered twice. The first pays 300 (1000 to 1300) and the second
        // pays 50 (to 1350).
        TestSupport.waitFor(() -> coins() == 1300);   // the novice clean (1001) pays first
        wall.onActivityResult(0x2329, Activity.RESULT_OK, result);
        TestSupport.waitFor(() -> coins() == 1350);   // then the daily clean (12)
        assertEquals(1, LYTaskManager.instance.dailyTasks.get(12).count);
    }

    @Test
    public void floatingRedPacketPaysThenCountsDown() {
        openWall();
        // The first tick shows the floating red packet, and its count text is enabled while it is
        // ready to open.
        new TaskTimerListener(wall).onLoop(0);
        assertEquals(View.VISIBLE, wall.floatRedPacketView.getVisibility());
        assertTrue(wall.floatCountText.isEnabled());
        wall.floatRedPacketView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FloatRedPacketDialog);
        // The dialog offers 30 coins, and opening it takes the balance from 1000 to 1030.
        assertEquals("+30金币", ((FloatRedPacketDialog) dialog).rewardText.getText().toString());
        dialog.findViewById(R.id.btn_redpacket_open).performClick();
        TestSupport.waitFor(() -> coins() == 1030);
        // After paying, the next tick disables the count text and shows a countdown that begins
        // with "09:".
        new TaskTimerListener(wall).onLoop(0);
        assertFalse(wall.floatCountText.isEnabled());
        assertTrue(wall.floatCountText.getText().toString().startsWith("09:"));
    }

    @Test
    public void chargeCoinsAreCommittedAsTask19() {
        openWall();
        boolean[] succeeded = {false};
        // A one-element array lets the anonymous listener set the flag that the test polls.
        LYTaskManager.addChargeCoin(new com.jalbero.tasks.impl.OnSucceedListener() {
            public void onSucceed() {
                succeeded[0] = true;
            }

            public void onError(String msg) {
            }
        }, 120);
        TestSupport.waitFor(() -> succeeded[0]);
        TaskSucceedDialog dialog = (TaskSucceedDialog) ShadowDialog.getLatestDialog();
        // The 120 charge coins add to the starting 1000, giving 1120.
        assertEquals(1120, LYTaskManager.instance.getUserInfo().coin);
        TestSupport.waitFor(() -> dialog.adContainer.getChildCount() > 0); // its native ad shows

    }
}
