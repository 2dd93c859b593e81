/*
 * Static helpers the Robolectric tests share. startServer and stopServer set and restore a system
 * property under LYHttpUtils.SERVER_SETTING that points the app's HTTP calls at a StandInServer;
 * waitFor polls a condition while running the main looper, so results posted from background
 * threads get delivered; logIn and fetchAdSlots fill in LYTaskManager.instance and AdSlotConfig
 * state; resetSingletons nulls static instances after a test. Tests call startServer before
 * anything reaches the network, and stopServer and resetSingletons in teardown.
 */
package com.fenbebex.supercharge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalbero.base.http.LYHttpUtils;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.model.LYTaskInfo;
import com.jalbero.tasks.utils.LYAdConfigUtils;

import org.json.JSONObject;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import melralio.config.AdSlotConfig;
import standin.server.StandInServer;

/** Shared by the tests: the stand-in server on a free port, waiting on background work, fresh singletons. */
public final class TestSupport {
    /**
     * Only static members; no instances.
     */
    private TestSupport() {
    }

    /**
     * Starts the stand-in server on a free loopback port and points the app's server setting at it. Animators end at
     * once from here on: each frame moves Robolectric's clock on, so animations that restart each other (the task
     * wall's red packet swing, dialogs' rotating lights) could keep the main looper's idle() from ever returning.
     */
    public static StandInServer startServer(boolean showTask) {
        // setDurationScale is not public API, so it is called reflectively; a scale of 0 makes
        // animators jump to their end, and stopServer does not restore it.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 0f));
        // Port 0 lets the server take any free port; port() reports the one it bound.
        StandInServer server = StandInServer.start(0, showTask);
        // Set only after start, because the port is not known before then.
        System.setProperty(LYHttpUtils.SERVER_SETTING, "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Stops it; the setting goes back to the closed local port that the build gives the tests. */
    public static void stopServer(StandInServer server) {
        System.setProperty(LYHttpUtils.SERVER_SETTING, "http://127.0.0.1:1");
        // A null server is allowed, so teardown still resets the setting when startServer failed.
        if (server != null) server.stop();
    }

    /**
     * A logged-in user as the task wall leaves one: the device's token from the stand-in server, and the given tasks in
     * the task list with their daily max. Returns the token.
     */
    public static String logIn(String deviceId, int max, int... taskTypes) throws Exception {
        String body = LYHttpUtils.postForm("http://api.tasks.example:808/ad-sdk/user-info", Collections.singletonMap("device_id", deviceId));
        // getString throws JSONException when the reply has no token field, and that reaches the
        // caller through throws Exception.
        String token = new JSONObject(body).getString("token");
        LYTaskManager.instance.getUserInfo().token = token;
        LYTaskManager.instance.getUserInfo().user_id = "1";
        // Each type is stored under its own number, so a repeated type replaces the earlier task;
        // every task gets the same max, and with no types given the list is left as it was.
        for (int type : taskTypes) {
            LYTaskInfo task = new LYTaskInfo();
            task.task_type = type;
            task.max = max;
            LYTaskManager.instance.dailyTasks.put(type, task);
        }
        return token;
    }

    /**
     * Fetches the ad slot config and waits for it. A screen that loads several ads at once with no config yet starts a
     * fetch for each, and one fetch emptying the shared slot map while another's answer is read leaves that ad no slots.
     */
    public static void fetchAdSlots(Context context) {
        // A one-element array lets the lambda set the flag; a null slot list leaves it false, so
        // waitFor fails after its 10 s limit.
        boolean[] fetched = {false};
        AdSlotConfig.getInstance(context).requestSlots(LYAdConfigUtils.feeds, slots -> fetched[0] = slots != null);
        waitFor(() -> fetched[0]);
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 0);
    }

    /** As waitFor, with the main looper's clock moving on by the step each round (a played video closes 2 s later). */
    public static void waitFor(BooleanSupplier condition, long clockStepMillis) {
        // The 10 s limit is real time; the condition is checked first, so one that already holds
        // returns without running the looper at all.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // With a step of 0 only tasks already due run; a step of 100 moves the clock 100 ms
            // per round, so a close 2 s away comes after about 20 rounds.
            ShadowLooper.idleMainLooper(clockStepMillis, TimeUnit.MILLISECONDS);
            try {
                // Sleeping 20 ms each round gives background threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger's tap (down, then up) at the middle of the view, dispatched to its window's root view. */
    public static void tap(View view) {
        // Down and up share one timestamp, so the tap has no duration and cannot count as a long
        // press.
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        // Location in the window plus half the size gives the view's centre in root-view
        // coordinates, e.g. a view at (100, 200) sized 80x40 is tapped at (140, 220).
        view.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }

    /** The app keeps singletons in statics, which outlive one test's application: clear them after each test. */
    public static void resetSingletons() {
        try {
            for (String[] f : new String[][]{
                    {"com.fenbebex.supercharge.utils.GlobalData", "mInstance"},
                    {"com.jalbero.tasks.LYTaskManager", "instance"},
                    {"calmevex.files.FileFinder", "instance"}}) {
                // The field must be declared on that exact class; a missing class or field becomes
                // an AssertionError, and fields cleared before it stay cleared.
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
