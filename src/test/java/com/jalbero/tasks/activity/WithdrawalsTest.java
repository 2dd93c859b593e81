/*
 * Tests LYWithdrawalsActivity, WeChat binding through WXEntryActivity, and the withdrawal and coin
 * record screens against a StandInServer. That server reads its stub files from a temp copy in
 * which the new-user coin grant is rewritten. Users are prepared on the server through call, which
 * signs requests as the app does, and are then made current by login, which also stores the
 * first-unlock marker. Activities open through open, whose settle step waits until no request
 * thread is alive and the main looper is idle, repeating because answers can start further
 * requests. Each test then compares what a screen shows with what the server reports.
 */
package com.jalbero.tasks.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbebex.supercharge.TestSupport;
import com.fenbebex.supercharge.wxapi.WXEntryActivity;
import com.jalbero.base.http.LYHttpUtils;
import com.jalbero.base.utils.LYAesUtils;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYJson;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.model.LYUserInfo;
import com.jalbero.tasks.third.smartrefresh.SmartRefreshLayout;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import calmevex.dialog.CoinExplainDialog;
import calmevex.dialog.LoginTimesTipsDialog;
import calmevex.dialog.WithdrawalsRequestDialog;
import calmevex.dialog.WithdrawalsSucceedDialog;
import calmevex.news.CoinRecordAdapter;
import calmevex.news.WithdrawalAdapter;
import standin.server.StandInServer;

import static com.fenbebex.supercharge.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdrawal screen, WeChat binding and the two record screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalsTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application is taken before startServer, since login and the other helpers use it.
        app = RuntimeEnvironment.getApplication();
        // New users start with 20000 coins here, enough for several withdrawals.
        startServer(20000);
    }

    /** (Re)starts the stand-in server, its new users given newUserCoin coins. */
    private void startServer(int newUserCoin) throws Exception {
        // Stops any server a previous call started, so a test can restart with a different grant,
        // as the 60000-coin test does.
        TestSupport.stopServer(server);
        Path dir = Files.createTempDirectory("standin");
        // Copies five stub files. The replace changes only the exact text new_user_coin=1000, so
        // the other files are copied unchanged.
        for (String f : new String[]{"tasks.json", "withdrawals.json", "ads-config.json", "server.properties", "h5_task.html"}) {
            Files.writeString(dir.resolve(f), Files.readString(Path.of("stubs/server", f)).replace("new_user_coin=1000", "new_user_coin=" + newUserCoin));
        }
        // The standin.dir property points the server at the copy; tearDown clears it.
        System.setProperty("standin.dir", dir.toString());
        server = TestSupport.startServer(true);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        System.clearProperty("standin.dir");
        TestSupport.resetSingletons();
    }

    /** A signed task-API call, as the app's requests sign them. */
    private static JSONObject call(String name, String... kv) throws Exception {
        // The TreeMap sorts the keys, so parameters are signed in alphabetical order. For example,
        // call("login", "token", "abc") signs md5("token=abc&key=" + signKey). sign is added
        // afterwards, so it is not part of its own input. kv must hold key and value pairs; an odd
        // count throws.
        Map<String, String> p = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        p.put("sign", LYMd5.md5(s + "&key=" + LYBaseRequest.signKey));
        return new JSONObject(LYHttpUtils.postForm("http://api.tasks.example:808/ad-sdk/" + name, p));
    }

    private static String newUser() throws Exception {
        // The nanoTime device id makes every call a new user; the method returns that user's
        // token.
        return call("user-info", "device_id", "d" + System.nanoTime()).getString("token");
    }

    private static void bind(String token) throws Exception {
        // The open id and union id are built from the token, so each user binds distinct ids.
        call("wechat-bind", "token", token, "open_id", "o" + token, "union_id", "u" + token, "user_name", "n", "avatar", "a");
    }

    /** Logs the user in as the task wall does; the first withdrawal is unlocked as its unlock task leaves it. */
    private LYUserInfo login(String token) throws Exception {
        // Parses the server's user_info into LYUserInfo, marks it logged in, and installs it as
        // the manager's user for the screens to read.
        LYUserInfo user = LYJson.parseObject(call("login", "token", token).getJSONObject("user_info").toString(), LYUserInfo.class);
        user.isLogin = true;
        LYTaskManager.instance.userInfo = user;
        // Stores the same md5-named key that a passed unlock trial writes in H5AndCpdTaskTest,
        // holding the AES form of "unlock".
        LYConfigUtils.setString(app, LYMd5.md5("first_unlock_" + user.user_id), LYAesUtils.encrypt("unlock"));
        return user;
    }

    private static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A null intent builds the activity with its default intent.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static boolean requesting() {
        // Any live thread whose name ends in "Request" counts as a request still running.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().endsWith("Request"));
    }

    /** Lets the app's requests finish and their answers, and the requests those start, reach the main thread. */
    private static void settle() {
        // Repeats until nothing is running after an idle. For example, a login answer run on the
        // main thread may start a task-list request, which the next pass then waits for.
        do {
            waitFor(() -> !requesting());
            shadowOf(Looper.getMainLooper()).idle();
        } while (requesting());
    }

    private static void click(Activity activity, int id) {
        // Idling runs whatever the click posted, before the test asserts.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag over the view, from fromY to toY. */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // The move and the lift come 50 ms and 100 ms after the press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static LYWithdrawalsActivity openWithdrawals() {
        return open(LYWithdrawalsActivity.class);
    }

    /** Taps the grid's cell for the amount (in yuan). */
    private static void pickAmount(LYWithdrawalsActivity activity, String money) {
        int cell = 0;
        while (!activity.amountAdapter.amounts.get(cell).money.equals(money)) cell++;
        // The item click passes no view, with position and id both equal to the cell index.
        activity.amountGrid.performItemClick(null, cell, cell);
    }

    private static void withdraw(LYWithdrawalsActivity activity) {
        click(activity, R.id.btn_withdrawals);
        settle();
    }

    /** WeChat's part: its auth answer, carrying code, handed to the app's WXEntryActivity. */
    private void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        // The response is written into a bundle as WeChat would send it. send starts an intent
        // that the shadow captures, and WXEntryActivity is then built with that intent.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LYWithdrawalsActivity startWechatLogin() throws Exception {
        // Registers a WeChat app id and installs a package named com.tencent.mm with a signature,
        // so WeChat counts as present. The enabled status view means the new user is still
        // unbound, and clicking it starts the login.
        LYTaskManager.setWXAppInfo("wx_test", "secret");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        login(newUser());
        LYWithdrawalsActivity activity = openWithdrawals();
        assertTrue(activity.wechatStatusView.isEnabled());
        click(activity, R.id.tv_wechat_status);
        return activity;
    }

    @Test
    public void withdrawalScreenListsAmountsWithdrawsAndOpensTips() throws Exception {
        String token = newUser();
        bind(token);
        login(token);
        LYWithdrawalsActivity activity = openWithdrawals();
        // Six amounts are offered, the first being 0.3 yuan for a user who has not withdrawn yet.
        assertEquals(6, activity.amountAdapter.getCount());
        assertEquals("0.3", activity.amountAdapter.amounts.get(0).money);
        assertEquals("20000", activity.currentCoinView.getText().toString());

        click(activity, R.id.tv_coin_exchange);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CoinExplainDialog);

        // The first cell is selected by default. A 0.3 yuan withdrawal costs 3000 coins, 10000 per
        // yuan, so 20000 becomes 17000 on both the screen and the server.
        withdraw(activity);
        WithdrawalsSucceedDialog succeed = (WithdrawalsSucceedDialog) ShadowDialog.getLatestDialog();
        assertTrue(succeed.isShowing());
        assertTrue(succeed.withdrawalsText.getText().toString().contains("0.3"));
        TestSupport.waitFor(() -> succeed.adContainer.getChildCount() > 0); // its native ad shows
        assertEquals(17000, LYTaskManager.instance.getUserInfo().coin);
        assertEquals(17000, call("login", "token", token).getJSONObject("user_info").getInt("coin"));
        // Pressing OK on the success dialog finishes the withdrawal screen.
        click(succeed.contentView, R.id.btn_ok);
        assertTrue(activity.isFinishing());

        // After the first withdrawal the 1 yuan cell wants 3 signed-in days: the tip says how many are missing.
        LYWithdrawalsActivity again = openWithdrawals();
        pickAmount(again, "1");
        click(again, R.id.btn_withdrawals);
        LoginTimesTipsDialog tip = (LoginTimesTipsDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(tip.contentText.getText().toString().contains("3\u5929"));
    }

    /**
     * An overload for views such as a dialog's content view, which has no activity to look in.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w412dp-h915dp")
    public void withdrawalAboveOneYuanOpensTheRequestDialogAndWaitsForReview() throws Exception {
        // A grant of 60000 coins, enough for the 0.3 yuan withdrawal and then the 5 yuan one.
        startServer(60000);
        String token = newUser();
        bind(token);
        call("withdrawals", "token", token, "withdrawals_id", "1");
        // 5 yuan wants 7 signed days and 500 coins today: the 7th day's sign-in gives 200, three videos 300.
        for (int day = 1; day <= 7; day++) {
            // Each sign-in after the first moves the server on a day, so the seven sign-ins fall
            // on seven consecutive days.
            if (day > 1) server.advanceDays(1);
            call("sign-in", "token", token);
        }
        // Three type 3 submissions with distinct task ids, so each one counts.
        for (int i = 0; i < 3; i++) call("submit-task", "token", token, "task_type", "3", "task_id", "v" + i);
        login(token);
        LYWithdrawalsActivity activity = openWithdrawals();
        pickAmount(activity, "5");
        withdraw(activity);

        WithdrawalsRequestDialog request = (WithdrawalsRequestDialog) ShadowDialog.getLatestDialog();
        assertTrue(request.isShowing());
        waitFor(() -> request.adContainer.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // At this screen size the request dialog's ad container is 310 dp wide.
        assertEquals(310 * app.getResources().getDisplayMetrics().density, request.adContainer.getWidth(), 1);
        // The newest record has a fee of 5 and status 0, meaning it has not been reviewed yet.
        JSONObject record = call("withdrawals-record", "token", token, "page", "1", "size", "10").getJSONArray("list").getJSONObject(0);
        assertEquals("5", record.getString("fee"));
        assertEquals(0, record.getInt("status"));
        click(request.contentView, R.id.btn_ok);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extraWithdrawalUnlockedByItsTask() throws Exception {
        String token = newUser();
        bind(token);
        call("withdrawals", "token", token, "withdrawals_id", "1");
        call("sign-in", "token", token);
        login(token);
        LYWithdrawalsActivity activity = openWithdrawals();
        activity.amountGrid.performItemClick(null, 0, 0);
        // With the novice withdrawal used, the first cell is now 0.5.
        assertEquals("0.5", activity.amountAdapter.amounts.get(0).money);
        click(activity, R.id.btn_withdrawals);
        // Without an extra withdrawal the button starts the unlock trial, which is marked by the
        // unlockTask extra.
        Intent unlock = shadowOf(activity).getNextStartedActivity();
        assertTrue(unlock.getBooleanExtra("unlockTask", false));

        // The app trial is done (used over 10 s): back on the trial page the server grants the extra withdrawal.
        ActivityController<LYCpdTaskActivity> trial = Robolectric.buildActivity(LYCpdTaskActivity.class, unlock).setup();
        // The trial is marked as started 11 seconds back instead of actually running an app, so
        // the pause and resume alone trigger the check.
        trial.get().taskStarted = true;
        trial.get().taskStartTime = System.currentTimeMillis() - 11000;
        trial.pause().resume();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(trial.get()).getResultCode());
        assertEquals(1, LYTaskManager.instance.getUserInfo().extra_withdrawals);

        // Hands the unlock result back to the withdrawal screen, after which the withdrawal
        // succeeds. The coins work out as 20000 - 3000 + 50 (sign-in) - 5000 = 12050.
        shadowOf(activity).receiveResult(unlock, Activity.RESULT_OK, null);
        withdraw(activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WithdrawalsSucceedDialog);
        assertEquals(12050, call("login", "token", token).getJSONObject("user_info").getInt("coin"));
    }

    @Test
    public void refusedWithdrawalShowsTheServersMessage() throws Exception {
        String token = newUser();
        bind(token);
        login(token);
        LYWithdrawalsActivity first = openWithdrawals();
        // Both screens open before either withdraws, so both still offer the 0.3 yuan novice
        // amount.
        LYWithdrawalsActivity second = openWithdrawals();
        withdraw(first);
        // The second screen still offers the novice amount, which the server allows only once.
        withdraw(second);
        assertEquals("\u65b0\u4eba\u63d0\u73b0\u4ec5\u9650\u4e00\u6b21", ShadowToast.getTextOfLatestToast());
        // Only the first withdrawal was charged, so the balance stays at 17000.
        assertEquals(17000, call("login", "token", token).getJSONObject("user_info").getInt("coin"));
    }

    @Test
    public void wechatBindingThroughWxEntryActivity() throws Exception {
        LYWithdrawalsActivity activity = startWechatLogin();
        wechatAnswers("auth-code-1");
        // The status view is disabled once the user is bound.
        waitFor(() -> !activity.wechatStatusView.isEnabled());
        assertTrue(activity.wechatNameView.getText().toString().startsWith("\u5fae\u4fe1\u7528\u6237"));
        JSONObject user = call("login", "token", LYTaskManager.instance.getUserInfo().token).getJSONObject("user_info");
        // The server's openid matches the one the app now holds for the user.
        assertEquals(LYTaskManager.instance.getUserInfo().openid, user.getString("openid"));
        assertFalse(user.getString("unionid").isEmpty());
    }

    @Test
    public void failedOauthLeavesTheUserUnbound() throws Exception {
        LYWithdrawalsActivity activity = startWechatLogin();
        wechatAnswers("");
        // An empty code gets an error reply from WeChat. The wait ends once the activity has
        // dropped its progress dialog and that dialog is the latest one shown.
        waitFor(() -> activity.progressDialog == null && ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // WeChat's error reply ends the login there: no binding is sent (its progress would be a second dialog).
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.wechatStatusView.isEnabled());
        // The server still has an empty openid for the user.
        assertEquals("", call("login", "token", LYTaskManager.instance.getUserInfo().token).getJSONObject("user_info").getString("openid"));
    }

    @Test
    public void withdrawalRecordsListWhatTheServerHolds() throws Exception {
        String token = newUser();
        bind(token);
        // One 0.3 yuan withdrawal is made on the server before login, so the record screen finds
        // exactly one.
        call("withdrawals", "token", token, "withdrawals_id", "1");
        login(token);
        LYWithdrawalsActivity withdrawals = openWithdrawals();
        click(withdrawals, R.id.tv_withdrawals_record);
        LYWithdrawalsDetailActivity activity = open(LYWithdrawalsDetailActivity.class, shadowOf(withdrawals).getNextStartedActivity());
        assertEquals(1, activity.adapter.getItemCount());
        // The total shows two decimals, while the row shows the plain amount with its unit.
        assertEquals("0.30", ((TextView) activity.findViewById(R.id.tv_total_withdrawals)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_withdrawals);
        WithdrawalAdapter.WithdrawalViewHolder row = (WithdrawalAdapter.WithdrawalViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("0.3\u5143", row.moneyView.getText().toString());
        // A short page was the last one: pulling up asks for nothing more.
        assertTrue(activity.refreshLayout.noMoreData);
    }

    @Test
    public void emptyWithdrawalRecordsShowTheEmptyPage() throws Exception {
        // A new user with no withdrawals gets the empty page, with the list layout hidden.
        login(newUser());
        LYWithdrawalsDetailActivity activity = open(LYWithdrawalsDetailActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty_page_layout).getVisibility());
        assertEquals(0, activity.adapter.getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_withdrawals_layout).getVisibility());
    }

    @Test
    public void coinRecordsLoadMoreOnPullUp() throws Exception {
        String token = newUser();
        for (int i = 0; i < 20; i++) {
            // Twenty submissions, ten of type 1 and ten of type 3, each with its own task id.
            call("submit-task", "token", token, "task_type", i < 10 ? "1" : "3", "task_id", "t" + i);
        }
        login(token);
        LYWithdrawalsActivity withdrawals = openWithdrawals();
        click(withdrawals, R.id.tv_coin_detail);
        LYIncomeExpensesActivity activity = open(LYIncomeExpensesActivity.class, shadowOf(withdrawals).getNextStartedActivity());
        assertEquals(20, activity.adapter.getItemCount());
        SmartRefreshLayout refresh = activity.refreshLayout;
        RecyclerView list = activity.findViewById(R.id.rv_gold_record);
        list.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        // The drag runs from y 600 to 100 after scrolling to the last row, which is a pull up that
        // asks for the next page.
        drag(refresh, 600, 100);
        settle();
        // The next page holds one more record. Its coin value is 20000, the new-user grant, and it
        // is the last, so no more data follows.
        assertEquals(21, activity.adapter.getItemCount());
        CoinRecordAdapter adapter = activity.adapter;
        assertEquals(20000, adapter.data.get(20).coin);
        assertTrue(refresh.noMoreData);
    }
}
