/*
 * Drives the app through its launch path under Robolectric and writes a PNG of each screen as it
 * goes. start brings up the StandInServer, builds whichever activity the launcher intent names,
 * confirms the latest dialog, then builds MainActivity from the intent the splash started and
 * clicks each of the four tabs, letting the main looper and background replies settle before each
 * save. Two activities are then built from explicit intents, each only after checking that it is
 * exported. The shot counter numbers the files in the order they were taken, and the server is
 * stopped in finally even when a step throws.
 */
package com.fenbebex.supercharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.fenbebex.supercharge.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the app as a phone starts it, with the stand-in server on this machine. The
 * Application is created, the launcher activity is started from the launcher intent, the consent is agreed,
 * MainActivity opens with the task tab, and each tab is shown; then TaskActivity and AdListActivity are opened from
 * outside the app. A PNG of every screen goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w412dp-h730dp")
public class StartApp {
    /**
     * Counts saved screens for the file prefix; it starts at 0 for each test instance, so the
     * first file is 01.
     */
    private int shot;

    private void save(View root, String name) throws IOException {
        // Math.max(1, ...) keeps the bitmap at least 1x1, because createBitmap rejects a zero
        // width or height, as an unlaid-out view would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Splash is 01 and consent is 02, so the first tab gives 03-main-tab_1.png and the files
        // sort in capture order.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    @Test
    public void start() throws Exception {
        StandInServer server = TestSupport.startServer(true);
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class comes from the launcher intent's component, so the test starts whatever
            // the manifest declares as launcher; asSubclass throws ClassCastException if that
            // class is not an Activity.
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            save(splash.getWindow().getDecorView(), "splash");
            // The consent dialog must already be showing after setup; getLatestDialog gives null
            // otherwise, and the next line would throw.
            Dialog consent = ShadowDialog.getLatestDialog();
            save(consent.getWindow().getDecorView(), "consent");
            consent.findViewById(R.id.btn_confirm).performClick();
            // Confirming makes the splash finish, possibly after background work, so the looper is
            // run until then, for at most 10 s.
            TestSupport.waitFor(splash::isFinishing);
            // MainActivity is built from the exact intent the splash started, so any extras it put
            // there reach MainActivity as on a device.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            for (int tab : new int[]{R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4}) {
                main.findViewById(tab).performClick();
                // Moves the main looper's clock 2 s ahead so delayed posts from the tab switch run
                // before the screenshot.
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                waitForServerReplies();
                save(main.getWindow().getDecorView(), "main-" + getResourceName(tab));
            }
            for (String screen : new String[]{"TaskActivity", "AdListActivity"}) {     // opened from outside, as `adb shell am start -n` does
                Intent outside = new Intent().setClassName(main, "com.fenbebex.supercharge.activity." + screen);
                // Mirrors `am start` from outside the app, which only reaches exported activities;
                // a non-exported one fails the test here.
                if (!main.getPackageManager().getActivityInfo(outside.getComponent(), 0).exported) throw new AssertionError(screen + " is not exported");
                Activity activity = Robolectric.buildActivity(Class.forName(outside.getComponent().getClassName()).asSubclass(Activity.class), outside).setup().get();
                waitForServerReplies();
                save(activity.getWindow().getDecorView(), screen);
            }
        } finally {
            TestSupport.stopServer(server);
        }
    }

    /** Runs the main looper for 1.5 s of real time, while the screen's requests to the stand-in server answer. */
    private static void waitForServerReplies() {
        // Counts real time, not the looper clock; waitFor runs the main looper about every 20 ms
        // until 1.5 s have passed.
        long until = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
    }

    private static String getResourceName(int id) {
        // Turns a tab id into its entry name, e.g. R.id.tab_2 into "tab_2", for the file name.
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }
}
