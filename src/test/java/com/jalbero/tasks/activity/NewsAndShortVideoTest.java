/*
 * Covers LYArticleListActivity's news feed and reading reward, and LYShortVideoActivity's
 * watch-progress reward, under Robolectric against a StandInServer. openFeed builds the list
 * activity, keeps its LYBaiDuNewsFragment and the first channel's LYBaiDuReadFragment, and waits
 * for articles. read opens one article row, then pauses the activity for a stretch of looper time
 * before resuming, which is how the feed measures a read. Read progress is checked through the
 * read_progress config value, and video progress through video_progress.
 */
package com.jalbero.tasks.activity;

import static com.fenbebex.supercharge.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenbebex.supercharge.TestSupport;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.fragment.LYBaiDuNewsFragment;
import com.jalbero.tasks.fragment.LYBaiDuReadFragment;
import com.jalbero.tasks.model.LYArticleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import calmevex.dialog.TaskSucceedDialog;
import calmevex.dialog.VideoRewardDialog;
import calmevex.news.NewsAdapter;
import melralio.config.AdSlotConfig;
import standin.server.StandInServer;

/** The news feed with its reading reward and the short videos, as the task list opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsAndShortVideoTest {
    StandInServer server;
    Application app;
    ActivityController<LYArticleListActivity> controller;
    LYBaiDuNewsFragment news;
    LYBaiDuReadFragment read;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(true);
        app = RuntimeEnvironment.getApplication();
        AdSlotConfig.instance = null;
        LYTaskManager.init(app, "app", "sdk");
        TestSupport.logIn("news", 10, 1, 4);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        TestSupport.resetSingletons();
    }

    void openFeed() {
        controller = Robolectric.buildActivity(LYArticleListActivity.class).setup();
        news = (LYBaiDuNewsFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // The first page of the pager is the first channel.
        read = (LYBaiDuReadFragment) news.fragments.get(0);
        waitFor(() -> read.adapter.articles.size() > 0);
    }

    int count(int type) {
        int n = 0;
        // Counts rows of one type. read treats type 0 rows as articles, and -1 appears once as the
        // refresh divider.
        for (LYArticleInfo info : read.adapter.articles) n += info.type == type ? 1 : 0;
        return n;
    }

    /** Opens the article at the given row, stays away for the given seconds and comes back. */
    void read(int row, int seconds) {
        int position = -1;
        // n counts the type 0 rows seen so far, and position ends at the row-th of them, counting
        // from 0. For example, with articles at indices 0, 2 and 3, row 1 gives position 2. With
        // too few articles, position stays -1.
        for (int i = 0, n = -1; i < read.adapter.articles.size() && n < row; i++) {
            if (read.adapter.articles.get(i).type == 0 && ++n == row) position = i;
        }
        ((LinearLayoutManager) read.recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // Idling lets the scroll lay out the target row, so its holder exists before the click.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((NewsAdapter.NewsHolder) read.recyclerView.findViewHolderForAdapterPosition(position)).newsView.performClick();
        controller.pause();
        // The time away passes on the looper while the activity is paused; the resume that follows
        // ends the read.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        controller.resume();
    }

    void pull(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp. Going from y 10 to 300 is a pull down, and from
        // 300 to 10 a pull up.
        read.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        read.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, toY, 0));
        read.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    void tapTimer() {
        TestSupport.tap(news.timerView);
    }

    float progress() {
        return LYConfigUtils.getFloat(app, "read_progress");
    }

    @Test
    public void feedShowsChannelsArticlesAndAdsRefreshesLoadsMoreAndCountsAReadArticle() {
        openFeed();
        assertEquals(3, news.channelTags.size());
        assertEquals(10, count(0));
        assertEquals(3, count(3));
        assertEquals(View.VISIBLE, news.redPacketContainer.getVisibility());
        // A pull down refreshes: the new page goes on top, above the divider.
        pull(10, 300);
        // A refresh adds a second page of 10 articles, 10 to 20, plus one divider row.
        waitFor(() -> count(0) == 20);
        assertEquals(1, count(-1));
        // A pull up at the end loads more below.
        read.recyclerView.scrollToPosition(read.adapter.articles.size() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        pull(300, 10);
        // Loading more at the end adds another 10, giving 30.
        waitFor(() -> count(0) == 30);
        // The next channel loads when its tab is chosen.
        news.viewPager.setCurrentItem(1);
        waitFor(() -> ((LYBaiDuReadFragment) news.fragments.get(1)).adapter.articles.size() > 0);
        // A 6-second read counts, so progress becomes 1.
        read(0, 6);
        assertEquals(1, progress(), 0);
        assertEquals("再阅读4篇文章就可以领取阅读奖励了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShortOrRepeatedReadIsRefused() {
        openFeed();
        // The 3-second read is refused, but the 5-second read of the same row counts. Reading that
        // row a third time is refused, and progress stays 1.
        read(0, 3);
        assertEquals("阅读太短无法获得阅读奖励哦~", ShadowToast.getTextOfLatestToast());
        read(0, 5);
        assertEquals(1, progress(), 0);
        read(0, 5);
        assertEquals("重复阅读无法获得奖励", ShadowToast.getTextOfLatestToast());
        assertEquals(1, progress(), 0);
    }

    @Test
    public void atFiveTheTimerClaimsTheRewardAndResets() {
        openFeed();
        tapTimer();
        assertEquals("再阅读5篇文章就可以领取阅读奖励了", ShadowToast.getTextOfLatestToast());
        // Five different articles of 5 seconds each bring progress to 5, which shows the claim
        // prompt.
        for (int i = 0; i < 5; i++) read(i, 5);
        assertEquals(5, progress(), 0);
        assertEquals(View.VISIBLE, news.clickPrompt.getVisibility());
        tapTimer();
        // The claim resets progress to 0 and adds one to daily task 1's count.
        waitFor(() -> progress() == 0);
        assertEquals(1, LYTaskManager.instance.dailyTasks.get(1).count);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TaskSucceedDialog);
        assertEquals(View.GONE, news.clickPrompt.getVisibility());
    }

    @Test
    @Config(qualifiers = "w412dp-h915dp")
    public void fullWatchProgressOffersTheRewardAdWhoseClickPaysTheTaskAndStartsAgain() {
        ActivityController<LYShortVideoActivity> video = Robolectric.buildActivity(LYShortVideoActivity.class).setup();
        // Waits until the video fragment exists and reports its ad loaded, before any progress is
        // measured.
        waitFor(() -> video.get().getSupportFragmentManager().getFragments().size() > 0
                && ((com.jalbero.tasks.fragment.LYKSShortVideoFragment) video.get().getSupportFragmentManager().getFragments().get(0)).adLoaded);
        ShadowLooper.idleMainLooper();
        // Progress counts one per second of play, so 5 seconds gives 5.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(5, LYConfigUtils.getInt(app, "video_progress", 0));
        // Paused, the video stops counting.
        video.pause();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(5, LYConfigUtils.getInt(app, "video_progress", 0));
        video.resume();
        for (int round = 1; round <= 2; round++) {
            // Up to the claim and no further, so a dalriria ad's 5 s load timeout can't fire before its loader thread answers.
            ShadowLooper.idleMainLooper(30 - LYConfigUtils.getInt(app, "video_progress", 0), TimeUnit.SECONDS);
            assertEquals(30, LYConfigUtils.getInt(app, "video_progress", 0));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof VideoRewardDialog
                    && ((VideoRewardDialog) ShadowDialog.getLatestDialog()).adInfo.adViewGroup.getChildCount() == 1);
            VideoRewardDialog reward = (VideoRewardDialog) ShadowDialog.getLatestDialog();
            ShadowLooper.idleMainLooper();
            // The dialog keeps its 330dp, so the ad shows whole and a finger on its middle lands in it.
            assertEquals(330 * app.getResources().getDisplayMetrics().density, reward.adInfo.adViewGroup.getWidth(), 1);
            TestSupport.tap(reward.adInfo.adViewGroup);
            // A final copy of round for the lambda. Task 4's count is expected to reach 1, then 2.
            int paid = round;
            waitFor(() -> LYTaskManager.instance.dailyTasks.get(4).count == paid);
            assertTrue(ShadowDialog.getLatestDialog() instanceof TaskSucceedDialog);
            assertFalse(reward.isShowing());
            // Progress is back at 0, which is why the second round idles a full 30 seconds.
            assertEquals(0, LYConfigUtils.getInt(app, "video_progress", 0));
        }
    }
}
