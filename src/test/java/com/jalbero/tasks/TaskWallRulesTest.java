/*
 * Tests the task wall's sign-in streak, duplicate task commits and retry after a failed login
 * against a StandInServer whose day can be moved forward. openWall builds TaskActivity and waits
 * for the wall's content; loginAgain clears isLogin and sends the LOGIN_SUCCEED broadcast; signIn
 * clicks and waits for an exact coin total. Users start at 1000 coins, so each expected total is
 * 1000 plus the rewards paid so far.
 */
package com.jalbero.tasks;

import android.content.Intent;
import android.view.View;

import com.fenbebex.supercharge.TestSupport;
import com.fenbebex.supercharge.activity.TaskActivity;
import com.jalbero.tasks.fragment.LYTaskFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import calmevex.listeners.TaskActionListener;
import calmevex.task.TaskCommitter;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the task wall rests on: sign-in days and streak, repeated rewards, a failed login. */
@RunWith(RobolectricTestRunner.class)
public class TaskWallRulesTest {
    StandInServer server;
    LYTaskFragment wall;

    @Before
    public void setUp() {
        server = TestSupport.startServer(true);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        TestSupport.resetSingletons();
    }

    void openWall() {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // The wall is the activity's only fragment, taken at index 0.
        wall = (LYTaskFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TestSupport.waitFor(() -> wall.contentLayout.getVisibility() == View.VISIBLE);
    }

    /** Logs in again, as the wall does on the LOGIN_SUCCEED broadcast, e.g. on a later day. */
    void loginAgain() {
        // Clearing isLogin first means the wait below passes only once the new login completes,
        // not on the old state.
        LYTaskManager.instance.getUserInfo().isLogin = false;
        wall.context.sendBroadcast(new Intent("LOGIN_SUCCEED"));
        TestSupport.waitFor(() -> LYTaskManager.instance.getUserInfo().isLogin && wall.contentLayout.getVisibility() == View.VISIBLE);
    }

    void signIn(int expectedCoin) {
        wall.signButton.performClick();
        // The wait is on an exact total, so a wrong reward shows up as a 10 s timeout.
        TestSupport.waitFor(() -> LYTaskManager.instance.getUserInfo().coin == expectedCoin);
    }

    @Test
    public void consecutiveDaysRaiseTheSignRewardAndABreakStartsOver() {
        openWall();
        signIn(1050);                                   // day 1: 50
        loginAgain();
        // Enabled by hand so a second click can be made on the day already signed.
        wall.signButton.setEnabled(true);
        wall.signButton.performClick();                 // the same day again is refused
        TestSupport.waitFor(() -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1050, LYTaskManager.instance.getUserInfo().coin);

        // One day later the streak so far is 1, and day 2 pays 75: 1050 + 75 = 1125.
        server.advanceDays(1);
        loginAgain();
        assertEquals(1, LYTaskManager.instance.getUserInfo().signDay);
        assertTrue(wall.signButton.isEnabled());
        signIn(1125);                                   // day 2: 75
        assertEquals(2, LYTaskManager.instance.getUserInfo().signDay);

        // Two days skip one, so signDay falls to 0 and the reward is back to 50: 1125 + 50 = 1175.
        server.advanceDays(2);                          // a day missed
        loginAgain();
        assertEquals(0, LYTaskManager.instance.getUserInfo().signDay);
        signIn(1175);                                   // day 1 again: 50
    }

    @Test
    public void aRepeatedTaskIsNotPaidTwice() {
        openWall();
        // Task type 12 committed with id "same-click" pays 50, 1000 to 1050.
        new TaskCommitter(wall.context).commitTask(12, "same-click", 0, new TaskActionListener(wall));
        TestSupport.waitFor(() -> LYTaskManager.instance.getUserInfo().coin == 1050);
        new TaskCommitter(wall.context).commitTask(12, "same-click", 0, new TaskActionListener(wall));
        TestSupport.waitFor(() -> "该任务已提交过".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1050, LYTaskManager.instance.getUserInfo().coin);
        // The repeated commit leaves the daily count of type 12 at 1.
        assertEquals(1, LYTaskManager.instance.dailyTasks.get(12).count);
    }

    @Test
    public void aFailedLoginOffersARetry() {
        // Stopped before the wall opens, so its login request fails.
        server.stop();
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        wall = (LYTaskFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TestSupport.waitFor(() -> wall.emptyText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wall.loadingBar.getVisibility());
        assertEquals(View.GONE, wall.contentLayout.getVisibility());

        // The new server may take another port; startServer points the setting at it, and a click
        // on the empty text retries the login.
        server = TestSupport.startServer(true);
        wall.emptyText.performClick();
        TestSupport.waitFor(() -> wall.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals("1000", wall.currentCoinText.getText().toString());
    }
}
