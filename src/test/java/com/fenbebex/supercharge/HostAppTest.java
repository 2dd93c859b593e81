/*
 * Drives the host app's activities under Robolectric against a local server from TestSupport,
 * checking the consent flow, the tab layout the server's task flag selects, charge rewards,
 * floating coins, the charge game and the settings entries. Each test gets a fresh server and
 * reset singletons, and moves time only by idling the main looper, so reward timers advance by
 * exactly the seconds a test idles. Work the app does on other threads is awaited with
 * TestSupport.waitFor instead.
 */
package com.fenbebex.supercharge;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.fenbebex.supercharge.activity.MainActivity;
import com.fenbebex.supercharge.activity.SplashActivity;
import com.fenbebex.supercharge.utils.GlobalData;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.activity.LYLotteryActivity;
import com.jalbero.tasks.clean.activity.CpuCoolerActivity;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;
import com.jalbero.tasks.clean.activity.MemoryBoostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host app's jobs, through its activities as a phone starts them. */
@RunWith(RobolectricTestRunner.class)
public class HostAppTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // false makes the server report no task flag, which gives the three-tab layout most tests
        // expect.
        server = TestSupport.startServer(false);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        // Resetting the singletons keeps one test's coins, hearts and privacy flag out of the
        // next.
        TestSupport.resetSingletons();
    }

    private static TextView text(Dialog dialog, int id) {
        // Buttons come through here too, since a Button is a TextView.
        return dialog.findViewById(id);
    }

    private MainActivity main(boolean showTask) {
        // Set before the build so the activity's setup sees it.
        GlobalData.getInstance().showTask = showTask;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks the setup posted to the main looper before the test looks at the views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void startInitialisesGlobalDataAndTaskManager() {
        assertNotNull(GlobalData.getInstance());
        assertNotNull(LYTaskManager.instance);
        assertEquals("SuperCharge", LYTaskManager.instance.getChannel());
        // Server time arrives asynchronously, so the test waits for a positive value rather than
        // reading it at once.
        TestSupport.waitFor(() -> LYTaskManager.getWebTime() > 0);
    }

    @Test
    public void consentAgreedIsStoredAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", text(dialog, R.id.tv_title).getText().toString());
        text(dialog, R.id.btn_confirm).performClick();
        // Storing happens on the confirm click itself, before the splash moves on.
        assertTrue(GlobalData.getInstance().getPrivacy());
        // The splash's worker thread starts MainActivity and then finishes: wait for the second, which follows the first.
        TestSupport.waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentDeclinedClosesWithoutStoring() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        text(ShadowDialog.getLatestDialog(), R.id.btn_cancel).performClick();
        // Declining finishes the splash at once, with no wait, and leaves the privacy flag unset.
        assertTrue(splash.isFinishing());
        assertFalse(GlobalData.getInstance().getPrivacy());
    }

    @Test
    public void agreementLinksOpenPrivacyAndProtocol() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        TextView content = text(ShadowDialog.getLatestDialog(), R.id.tv_content);
        Spanned spanned = (Spanned) content.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Exactly two links, one per document; the loop doesn't assume their order.
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(content);
            // Each click opens a new dialog, which becomes the latest one.
            Dialog doc = ShadowDialog.getLatestDialog();
            String title = text(doc, R.id.tv_title).getText().toString();
            assertTrue(title, title.equals("隐私政策") || title.equals("用户协议"));
            assertTrue(text(doc, R.id.tv_content).getText().toString().contains("超级充电"));
        }
    }

    /** Splash asks the server for the flag, then opens MainActivity, whose tabs follow it. */
    private MainActivity launchThroughSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(splash::isFinishing);
        // Building MainActivity from the intent the splash started carries over whatever the
        // splash put in it.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showTaskFlagGivesFourOrThreeTabs() {
        // Agreed consent lets launchThroughSplash pass the splash without a click.
        GlobalData.getInstance().setPrivacy(true);
        MainActivity withoutTasks = launchThroughSplash();
        assertEquals(3, ((ViewPager) withoutTasks.findViewById(R.id.viewPager)).getAdapter().getCount());
        // Without tasks the second tab is hidden and the pager has one page fewer.
        assertEquals(View.GONE, withoutTasks.findViewById(R.id.tab_2).getVisibility());
        assertEquals("设置", ((TextView) withoutTasks.findViewById(R.id.tab_4)).getText().toString());

        // Only the server is swapped; the second launch reads the flag from the new server.
        TestSupport.stopServer(server);
        server = TestSupport.startServer(true);
        MainActivity withTasks = launchThroughSplash();
        assertEquals(4, ((ViewPager) withTasks.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, withTasks.findViewById(R.id.tab_2).getVisibility());
    }

    @Test
    public void tabTapAndSwipeSwitchPages() {
        MainActivity activity = main(false);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        activity.findViewById(R.id.tab_4).performClick();
        // With tab_2 gone, tab_4 is the third of three pages, index 2.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        // Runs the pager's posted work before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void chargingAccruesAndFetchMovesRewardIntoTotal() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity activity = main(false);
        // Reports AC charging; being sticky, it also reaches receivers registered after it is
        // sent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // Five seconds of looper time let the reward ticks run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        TextView msg = activity.findViewById(R.id.tvRewardMsg);
        assertTrue(msg.getText().toString(), msg.getText().toString().startsWith("充电赚钱中+"));
        assertEquals("充电中", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());

        // 300 more seconds fill the pending reward to 200, where it stops and the button turns
        // into a fetch button.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        Button fetch = activity.findViewById(R.id.btnEmuCharge);
        assertEquals("提取充电奖励", fetch.getText().toString());
        assertEquals("请先提取200金币", msg.getText().toString());
        int before = GlobalData.getInstance().getTotalCoin();
        fetch.performClick();
        // Fetching moves the whole 200 into the total and zeroes the pending reward.
        assertEquals(before + 200, GlobalData.getInstance().getTotalCoin());
        assertEquals(0, GlobalData.getInstance().getRewardCoin());
        assertEquals("点击模拟充电", fetch.getText().toString());
    }

    @Test
    public void simulatedChargeDuringRealChargeStillPaysOneCoinASecondAndSurvivesATabSwitch() {
        MainActivity activity = main(false);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnEmuCharge).performClick();
        // 10.1 s rather than 10 so the tenth tick, due at 10 s, has run: 10 coins at one a second,
        // not two.
        ShadowLooper.idleMainLooper(10100, TimeUnit.MILLISECONDS);
        assertEquals("模拟充电中", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(10, GlobalData.getInstance().getRewardCoin());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Leaving the home tab and coming back must not stop or restart the timer.
        activity.findViewById(R.id.tab_3).performClick();
        activity.findViewById(R.id.tab_1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 16 = 10 + 5 + 1 coins for the 16.1 s idled in all.
        assertEquals("充电赚钱中+16金币", ((TextView) activity.findViewById(R.id.tvRewardMsg)).getText().toString());
    }

    @Test
    public void homeShortcutsOpenTheirScreens() {
        MainActivity activity = main(false);
        int[] icons = {R.id.imgClean, R.id.imgBoost, R.id.imgCpuCooler, R.id.imgLottery};
        Class<?>[] screens = {JunkCleanActivity.class, MemoryBoostActivity.class, CpuCoolerActivity.class, LYLotteryActivity.class};
        for (int i = 0; i < icons.length; i++) {
            activity.findViewById(icons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void floatingCoinsPayOnTapAndHideLater() {
        MainActivity activity = main(false);
        Button coin = activity.findViewById(R.id.imgCoin2);
        // The coin's label is the amount it pays.
        int value = Integer.parseInt(coin.getText().toString());
        coin.performClick();
        // Equals value only because the reset total starts at 0.
        assertEquals(value, GlobalData.getInstance().getTotalCoin());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Ten seconds on, the first coin has hidden but the third hasn't; it hides within five
        // more.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgCoin1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgCoin3).getVisibility());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgCoin3).getVisibility());
    }

    @Test
    public void gameShortcutOpensGamePage() {
        MainActivity activity = main(false);
        activity.findViewById(R.id.imgGameEntry).performClick();
        // One second of looper time lets the pager settle on the game page, index 1.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One-pointer event at (1, 1), with down and event time both now, sent through
        // dispatchTouchEvent so the button's touch handling sees it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void chargeGameReleaseInTargetWinsCoinAndCostsHeart() {
        // With the task tab the game page is built on its first visit, before it is laid out.
        MainActivity activity = main(true);
        activity.findViewById(R.id.imgGameEntry).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The target shows as min-max; both ends count as a win below.
        String[] target = ((TextView) activity.findViewById(R.id.tvDest)).getText().toString().split("-");
        int min = Integer.parseInt(target[0]), max = Integer.parseInt(target[1]);
        View button = activity.findViewById(R.id.btnCharge);
        touch(button, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        touch(button, MotionEvent.ACTION_UP);
        // One round costs one heart: 20 at the start of the day, 19 after.
        assertEquals(19, GlobalData.getInstance().getHeart());
        String result = ((TextView) activity.findViewById(R.id.tvResult)).getText().toString();
        // The result is two lines: the outcome word, then the value reached.
        int dst = Integer.parseInt(result.split("\n")[1]);
        boolean won = dst >= min && dst <= max;
        assertEquals(won ? "成功" : "失败", result.split("\n")[0]);
        Button slot = activity.findViewById(R.id.coin1);
        // A win fills the first reward slot; a loss leaves it hidden.
        assertEquals(won ? View.VISIBLE : View.INVISIBLE, slot.getVisibility());
        if (won) {
            int total = GlobalData.getInstance().getTotalCoin();
            slot.performClick();
            // The slot pays 100 coins on tap.
            assertEquals(total + 100, GlobalData.getInstance().getTotalCoin());
        }
    }

    @Test
    public void gameRefusesWithoutHeartsOrFreeSlot() {
        GlobalData.getInstance().setHeart(0);
        MainActivity activity = main(false);
        activity.findViewById(R.id.imgGameEntry).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With no hearts the press itself is refused with a toast.
        touch(activity.findViewById(R.id.btnCharge), MotionEvent.ACTION_DOWN);
        assertEquals("今日体力已耗尽，请明日再试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        GlobalData.getInstance().setHeart(5);
        // Three comma-separated values fill all three reward slots, so the next press is refused
        // even with hearts left.
        GlobalData.getInstance().setGameCoins("100,100,100");
        activity = main(false);
        activity.findViewById(R.id.imgGameEntry).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(activity.findViewById(R.id.btnCharge), MotionEvent.ACTION_DOWN);
        assertEquals("请领取奖励后再继续赚钱", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        touch(activity.findViewById(R.id.btnCharge), MotionEvent.ACTION_UP);
        // The refused round costs no heart.
        assertEquals(5, GlobalData.getInstance().getHeart());
    }

    @Test
    public void heartsResetOnANewDay() {
        Context app = RuntimeEnvironment.getApplication();
        GlobalData.getInstance().setHeart(3);
        // A stored date in the past makes a fresh GlobalData reset hearts to the full 20 on load.
        GlobalData.getInstance().setDate("2000-01-01");
        // new GlobalData reads what the singleton stored, so this checks the loading path rather
        // than the live instance.
        assertEquals(20, new GlobalData(app).getHeart());
        GlobalData.getInstance().setDate(GlobalData.getToday());
        GlobalData.getInstance().setHeart(3);
        // Today's date keeps the stored count.
        assertEquals(3, new GlobalData(app).getHeart());
    }

    @Test
    public void gameRulesDialog() {
        MainActivity activity = main(false);
        activity.findViewById(R.id.imgGameEntry).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.tvRule).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("游戏规则", text(dialog, R.id.tv_title).getText().toString());
        text(dialog, R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsOpenDocumentsAboutTipAndCooler() {
        MainActivity activity = main(false);
        activity.findViewById(R.id.tab_4).performClick();
        // Lets the switch to the settings page finish before its entries are clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tv_protocol).performClick();
        assertEquals("用户协议", text(ShadowDialog.getLatestDialog(), R.id.tv_title).getText().toString());
        activity.findViewById(R.id.tv_privacy).performClick();
        assertEquals("隐私政策", text(ShadowDialog.getLatestDialog(), R.id.tv_title).getText().toString());
        activity.findViewById(R.id.tv_remove_cal).performClick();
        // With no calendar reminder set, the entry reports that instead of removing anything.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_content).getText().toString().contains("未设置日历提醒"));
        activity.findViewById(R.id.tv_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("关于", text(about, R.id.tv_title).getText().toString());
        assertTrue(text(about, R.id.tv_content).getText().toString().contains("版本号: v1.0"));
        activity.findViewById(R.id.tv_charge_opt).performClick();
        // The charge optimisation entry opens CpuCoolerActivity.
        assertEquals(CpuCoolerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
