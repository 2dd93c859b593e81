/*
 * Sends the app's requests to a local server and checks what comes back: a login signed with a
 * fresh token, a refused repeat sign-in, a request signed with the wrong key, and a request to an
 * address where nothing listens. send turns each asynchronous request into a blocking call, and
 * register supplies the token the other requests need.
 */
package com.fenbebex.supercharge;

import com.jalbero.base.http.LYHttpUtils;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calmevex.response.CoinBalanceResponse;
import calmevex.response.TokenResponse;
import calmevex.response.UserInfoResponse;
import calmevex.withdrawal.LoginRequest;
import calmevex.withdrawal.SignInRequest;
import calmevex.withdrawal.UserInfoRequest;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The request layer against the stand-in server: signing, parsing, refusals and a missing server. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer(false);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        TestSupport.resetSingletons();
    }

    /** Sends the request and waits for onResponse or onError on the main thread. */
    private static Object[] send(LYBaseRequest<?> request) {
        // Slot 0 takes the response and slot 1 the exception; whichever is set first ends the
        // wait.
        Object[] result = new Object[2];
        request.request(new LYBaseRequest.RequestListener() {
            @Override
            public void onError(Exception e) {
                result[1] = e;
            }

            @Override
            public void onResponse(LYBaseResponse response) {
                result[0] = response;
            }

            @Override
            public void onPretreatment(LYBaseResponse response) {
            }
        });
        TestSupport.waitFor(() -> result[0] != null || result[1] != null);
        return result;
    }

    private static String register() {
        // The builder is itself a request; its data is the token for a new user.
        TokenResponse token = (TokenResponse) send(new UserInfoRequest.Builder(LYTaskManager.instance.context))[0];
        assertTrue(token.isSuccess());
        return token.getData();
    }

    @Test
    public void signedLoginComesBackAsUserInfo() {
        LoginRequest.Builder builder = new LoginRequest.Builder(LYTaskManager.instance.context);
        builder.token = register();
        UserInfoResponse response = (UserInfoResponse) send(new LoginRequest(builder.context, builder))[0];
        assertTrue(response.getMsg(), response.isSuccess());
        assertNotNull(response.getData().user_id);
    }

    @Test
    public void refusedActionAndBadSignAreNoSuccessWithTheServersMessage() {
        SignInRequest request = new SignInRequest(LYTaskManager.instance.context);
        request.token = register();
        assertTrue(((CoinBalanceResponse) send(request)[0]).isSuccess());
        // The same sign-in sent again is refused, and the server's message still reaches getMsg.
        CoinBalanceResponse again = (CoinBalanceResponse) send(request)[0];
        assertFalse(again.isSuccess());
        assertFalse(again.getMsg().isEmpty());

        String key = LYBaseRequest.signKey;
        // signKey is static, so every request signs with it until it is restored; the finally
        // keeps later tests from signing wrongly.
        LYBaseRequest.signKey = "wrong";
        try {
            CoinBalanceResponse badSign = (CoinBalanceResponse) send(request)[0];
            // A bad signature comes back as a response with code 403, not as an error.
            assertEquals(403, badSign.getResultCode());
        } finally {
            LYBaseRequest.signKey = key;
        }
    }

    @Test
    public void noServerGivesOnError() {
        TestSupport.stopServer(server);
        // Cleared so tearDown doesn't stop this server a second time.
        server = null;
        // Nothing listens on port 1 of the local host, so the connection fails and the listener's
        // onError runs.
        System.setProperty(LYHttpUtils.SERVER_SETTING, "http://127.0.0.1:1");
        Object[] result = send(new UserInfoRequest.Builder(LYTaskManager.instance.context));
        assertTrue(result[1] instanceof Exception);
    }
}
