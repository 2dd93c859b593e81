/*
 * Tests LYLotteryActivity's wheel against a StandInServer, checking both the screen and the
 * server's count of spins used. setUp starts the server and logs a user in, keeping the token for
 * the test's own calls. signedCall signs a token-only request the way the app does, so the test
 * can read the server's count or use up spins directly. open builds the activity and waits until
 * the start button is enabled, the point at which the count has loaded.
 */
package com.jalbero.tasks.activity;

import com.fenbebex.supercharge.TestSupport;
import com.jalbero.base.http.LYHttpUtils;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.model.LYTaskInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import calmevex.dialog.TaskSucceedDialog;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LYLotteryActivityTest {
    StandInServer server;
    String token;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(true);
        token = TestSupport.logIn("lottery-test", 10, LYTaskInfo.task_luck_draw);   // the lottery task, type 2
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        TestSupport.resetSingletons();
    }

    JSONObject call(String name, Map<String, String> params) throws Exception {
        // Posts a form to the local server on the port it chose, under /ad-sdk/.
        return new JSONObject(LYHttpUtils.postForm("http://127.0.0.1:" + server.port() + "/ad-sdk/" + name, params));
    }

    // A signed token-only call, as LotteryCountRequest and AddLotteryCountRequest sign theirs.
    JSONObject signedCall(String name) throws Exception {
        // The sign is md5 of "token=<token>&key=<signKey>", the only parameters these calls carry.
        return call(name, Map.of("token", token, "sign", LYMd5.md5("token=" + token + "&key=" + LYBaseRequest.signKey)));
    }

    LYLotteryActivity open() {
        LYLotteryActivity activity = Robolectric.buildActivity(LYLotteryActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.startButton.isEnabled());
        return activity;
    }

    @Test
    public void spinAddsOneToTheServerCountAndPaysThePrizeOfTheSlotItStopsOn() throws Exception {
        LYLotteryActivity activity = open();
        assertEquals("今日剩余10次", activity.countText.getText().toString());

        // The button is disabled while the wheel turns and enabled again once the spin is paid.
        activity.startButton.performClick();
        assertFalse(activity.startButton.isEnabled());
        TestSupport.waitFor(() -> activity.startButton.isEnabled());

        // The server counts spins used: one spin makes it 1, and the screen's remaining spins go
        // from 10 to 9.
        assertEquals(1, signedCall("lottery-count").getInt("count"));
        assertEquals("今日剩余9次", activity.countText.getText().toString());
        assertFalse(activity.panelView.spinning);
        // The prize is the one at the slot where the panel stopped. Since todayCoin began at 0, it
        // also equals the day's coins.
        int paid = activity.prizes.get(activity.panelView.lastIndex).coin;
        assertEquals(paid, activity.reward);
        assertEquals(paid, LYTaskManager.instance.getUserInfo().todayCoin);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TaskSucceedDialog);
    }

    @Test
    public void withNoSpinsLeftTheWheelRefuses() throws Exception {
        // Ten spins are used on the server before the screen opens, so it loads with none left.
        for (int i = 0; i < 10; i++) signedCall("lottery-count-add");
        LYLotteryActivity activity = open();
        assertEquals("今日剩余0次", activity.countText.getText().toString());

        activity.startButton.performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("今日次数已用完，明日继续", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.panelView.spinning);
        // The refused tap records nothing, and the server's count stays at 10.
        assertEquals(10, signedCall("lottery-count").getInt("count"));
    }
}
