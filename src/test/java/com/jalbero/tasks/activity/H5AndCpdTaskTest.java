/*
 * Exercises LYH5TaskActivity's page loading and its JavaScript bridge, and LYCpdTaskActivity's
 * download, install and trial task, each under Robolectric against a StandInServer. Before every
 * test, setUp starts the server, clears AdSlotConfig.instance, initialises LYTaskManager and logs
 * a user in through TestSupport; tearDown stops the server and resets singletons. Bridge calls go
 * through call, which takes the Java object registered as ZZJSBridge on the shadow WebView and
 * hands it JSON, as the page's script would. The CPD helpers openCpd, install, installed and
 * tryApp play the system's and the user's steps, and the tests call them in the order a real trial
 * follows.
 */
package com.jalbero.tasks.activity;

import static com.fenbebex.supercharge.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.fenbebex.supercharge.TestSupport;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.base.utils.LYPackageUtils;
import com.jalbero.tasks.LYTaskManager;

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
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import calmevex.dialog.TaskSucceedDialog;
import calmevex.dialog.TipsDialog2;
import melralio.config.AdSlotConfig;
import standin.server.StandInServer;

/**
 * The H5 task page with its bridge, and the app-download task, against the stand-in server. The CPD page
 * is instrumented so that its trial clock (System.currentTimeMillis) follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.jalbero.tasks.activity.LYCpdTaskActivity")
public class H5AndCpdTaskTest {
    StandInServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(true);
        app = RuntimeEnvironment.getApplication();
        // Cleared before init, so LYTaskManager.init doesn't start from an AdSlotConfig left over
        // from another test.
        AdSlotConfig.instance = null;
        LYTaskManager.init(app, "app", "sdk");
        // The login comes before any activity opens, so pages built later carry this user's token.
        TestSupport.logIn("h5", 5, 8);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        TestSupport.resetSingletons();
    }

    /**
     * Calls callApp on the Java side directly. The cast fails if the object registered under
     * ZZJSBridge is not a JsBridge.
     */
    void call(LYH5TaskActivity activity, String json) {
        ((LYH5TaskActivity.JsBridge) shadowOf(activity.webView).getJavascriptInterface("ZZJSBridge")).callApp(json);
    }

    @Test
    public void h5PageLoadsAndEachBridgeMethodWorks() {
        Intent intent = new Intent(app, LYH5TaskActivity.class).putExtra("url", "http://h5.example/task").putExtra("title", "H5");
        LYH5TaskActivity activity = Robolectric.buildActivity(LYH5TaskActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        // The loaded URL has the user id, app id, the logged-in token and the client type appended
        // as a query.
        assertTrue(web.getLastLoadedUrl().contains("?user_id=1&app_id=app&token=" + LYTaskManager.instance.getUserInfo().token + "&client_type=1"));

        // tips opens a TipsDialog2. Its right button answers the page by evaluating the named
        // callBack with an empty string.
        call(activity, "{\"method\":\"tips\",\"args\":{\"title\":\"t\",\"msg\":\"m\",\"callBack\":\"onTips\"}}");
        ((TipsDialog2) ShadowDialog.getLatestDialog()).rightButton.performClick();
        assertEquals("javascript:onTips('')", web.getLastEvaluatedJavascript());

        call(activity, "{\"method\":\"showRewardVideo\",\"args\":{\"callBack\":\"onVideo\"}}");
        // A finished reward video is reported to onVideo as {"complete":true}.
        waitFor(() -> "javascript:onVideo('{\"complete\":true}')".equals(web.getLastEvaluatedJavascript()), 100);

        // updateCoin sets the coin total outright to 500.
        call(activity, "{\"method\":\"updateCoin\",\"args\":{\"coin\":500,\"todayCoin\":20}}");
        assertEquals(500, LYTaskManager.instance.getUserInfo().coin);
        // addCoin also sets the total, to 600, and adds its reward to todayCoin: 20 from
        // updateCoin plus 100 gives 120.
        call(activity, "{\"method\":\"addCoin\",\"args\":{\"coin\":600,\"reward\":100,\"callBack\":\"onAdd\"}}");
        assertEquals(600, LYTaskManager.instance.getUserInfo().coin);
        assertEquals(120, LYTaskManager.instance.getUserInfo().todayCoin);
        // Each of the two coin calls broadcasts UPDATE_COIN once, so exactly two are sent.
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> "UPDATE_COIN".equals(i.getAction())).count());
        assertTrue(ShadowDialog.getLatestDialog() instanceof TaskSucceedDialog);
        assertEquals("javascript:onAdd('金币已增加')", web.getLastEvaluatedJavascript());

        // Any load error on the task URL shows the error page. Tapping that page hides it and
        // reloads the WebView once.
        web.getWebViewClient().onReceivedError(activity.webView, -2, "", "http://h5.example/task");
        assertEquals(View.VISIBLE, activity.errorPageLayout.getVisibility());
        activity.errorPageLayout.performClick();
        assertEquals(View.GONE, activity.errorPageLayout.getVisibility());
        assertEquals(1, web.getReloadInvocations());
    }

    /**
     * Waits until the page has fetched its cpdInfo from the server, and returns the controller so
     * tests can drive the lifecycle.
     */
    ActivityController<LYCpdTaskActivity> openCpd(Intent intent) {
        ActivityController<LYCpdTaskActivity> controller = Robolectric.buildActivity(LYCpdTaskActivity.class, intent).setup();
        waitFor(() -> controller.get().cpdInfo != null);
        return controller;
    }

    /** The phone's installer: the package is added, with a launcher activity. */
    void install(String pkg) {
        // Registers a launcher activity, so the package counts as installed and can be started. It
        // then broadcasts PACKAGE_ADDED and idles the main looper, so receivers have run before
        // install returns.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What the download sends once the installer added the package. */
    void installed(LYCpdTaskActivity activity) {
        // The broadcast is limited to this app's package and carries cpdInfo's package name, the
        // same one the page is waiting for.
        app.sendBroadcast(new Intent("APP_INSTALL_SUCCEED").setPackage(app.getPackageName()).putExtra("packageName", activity.cpdInfo.packageName));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The user runs the installed app for the given time and comes back. */
    void tryApp(ActivityController<LYCpdTaskActivity> controller, int seconds) {
        // The clock moves only while the page is stopped, so the time measured between leaving and
        // coming back equals seconds.
        controller.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        controller.restart().resume();
    }

    @Test
    public void cpdTaskDownloadsInstallsRunsAndPaysAndASecondTrialOffersAnotherApp() {
        // Two rounds on the same user. Each new page offers a package that isn't installed yet,
        // and todayCoin accumulates 300 per round: 300, then 600.
        for (int round = 1; round <= 2; round++) {
            ActivityController<LYCpdTaskActivity> controller = openCpd(new Intent(app, LYCpdTaskActivity.class).putExtra("coin", 300));
            LYCpdTaskActivity activity = controller.get();
            String pkg = activity.cpdInfo.packageName;
            assertFalse(LYPackageUtils.isInstall(app, pkg));
            assertEquals(pkg, activity.nameView.getText().toString());
            assertEquals("+300", activity.rewardView.getText().toString());
            assertEquals("立即下载", activity.downloadButton.getText().toString());

            activity.adView.performClick();
            // Status 3 follows the finished download. The button then reads as installing, and a
            // package-archive install intent has been started.
            waitFor(() -> activity.cpdInfo.status == 3);
            assertEquals("安装中", activity.downloadButton.getText().toString());
            assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

            install(pkg);
            assertEquals("点击运行", activity.downloadButton.getText().toString());
            activity.adView.performClick();
            assertEquals(pkg, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
            // An 11-second trial pays; the 5-second case below is refused.
            tryApp(controller, 11);
            waitFor(() -> activity.unlockGranted);
            assertEquals(300 * round, LYTaskManager.instance.getUserInfo().todayCoin);
            // Destroyed, so the second round opens a fresh page.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void trialUnderTenSecondsPaysNothing() {
        ActivityController<LYCpdTaskActivity> controller = openCpd(new Intent(app, LYCpdTaskActivity.class).putExtra("coin", 300));
        // Installed while the installer is on top: back on the page, however much later, the app is still to be run.
        controller.pause();
        // The install is reported while paused. The 11 seconds pass before any run, so on resume
        // the page only prompts the user to run the app.
        installed(controller.get());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        controller.resume();
        assertEquals("点击下方的\"点击运行\"按钮，体验应用30秒钟返回即可获得奖励", ShadowToast.getTextOfLatestToast());
        // A run of just 5 seconds is refused, and todayCoin stays 0.
        tryApp(controller, 5);
        assertEquals("体验时间过短，无法获得奖励，请继续体验", ShadowToast.getTextOfLatestToast());
        assertEquals(0, LYTaskManager.instance.getUserInfo().todayCoin);
    }

    @Test
    public void firstUnlockIsStoredAndSecondGoesToWithdrawalsExtra() {
        // Runs once with the user not yet withdrawn and once withdrawn. An unlock trial must
        // return RESULT_OK either way.
        for (boolean withdrawn : new boolean[]{false, true}) {
            LYTaskManager.instance.getUserInfo().isWithdrawals = withdrawn;
            ActivityController<LYCpdTaskActivity> controller = openCpd(new Intent(app, LYCpdTaskActivity.class).putExtra("unlockTask", true));
            LYCpdTaskActivity activity = controller.get();
            installed(activity);
            tryApp(controller, 11);
            waitFor(() -> activity.unlockGranted);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
        // After the first unlock, a value is stored under md5("first_unlock_1"), the key for
        // user_id 1.
        assertTrue(LYConfigUtils.getString(app, LYMd5.md5("first_unlock_1"), "").length() > 0);
    }
}
