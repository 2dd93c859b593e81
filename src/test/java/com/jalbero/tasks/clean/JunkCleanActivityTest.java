/*
 * Drives the junk cleaner end to end under Robolectric. layOut writes junk files of known size
 * under external storage and registers one installed package. Each test reaches the cleaner
 * through the intent LYCleanManager.startCleanPage builds, then uses waitFor to pump the main
 * looper until the background scan or clean shows its result in the views. The adapter's groups
 * are expected in this order: ad.dat, the package group holding the SNS file, the copied APK, then
 * cache.bin.
 */
package com.jalbero.tasks.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYFormatUtils;
import com.jalbero.tasks.R;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;
import com.jalbero.tasks.clean.activity.RubbishDetailActivity;
import com.jalbero.tasks.clean.model.LYCleanType;
import com.jalbero.tasks.clean.utils.LYCleanManager;

import com.fenbebex.supercharge.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** The junk cleaner on files laid out in external storage, started from a fragment as the task list does. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanActivityTest {
    /**
     * The third path segment is 32 lowercase hex characters, the folder shape that the
     * [0-9a-f]{32} segment in JunkRulesTest matches.
     */
    static final String SNS = "tencent/MicroMsg/0123456789abcdef0123456789abcdef/sns/p.jpg";
    File root;
    StandInServer server;

    @After
    public void stopServer() {
        // Runs after every test so no server or singleton state from one test reaches the next.
        TestSupport.stopServer(server);
        TestSupport.resetSingletons();
    }

    @Before
    public void layOut() throws Exception {
        server = TestSupport.startServer(false);
        root = Environment.getExternalStorageDirectory();
        // The sizes differ so each row can be told apart: rows 0 to 3 are expected to show 1000,
        // 3000, the APK's length and 2000.
        write("GDTDOWNLOAD/ad.dat", 1000);
        write(SNS, 3000);
        write("sina/weibo/cache.bin", 2000);
        new File(root, "Download").mkdirs();
        // The APK's size is not fixed here, so tests read it back with File.length(); Files.copy
        // without options throws if Download/app.apk already exists.
        Files.copy(new File("target/resources.ap_").toPath(), new File(root, "Download/app.apk").toPath());
        // The package gets a label and a source dir so the scan can title the SNS file's group;
        // scanListsEachKindOfJunkWithItsSize expects that title to equal the label.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.sourceDir = "/data/app/mm.apk";
        wechat.applicationInfo.nonLocalizedLabel = "WeChat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    void write(String path, int size) throws Exception {
        // Writes size zero bytes, so the file's length equals size exactly; missing parent folders
        // are created first.
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    static <T extends Activity> T launch(int type, Class<T> cls) {
        return Robolectric.buildActivity(cls, startedBy(type, cls)).setup().get();
    }

    /** The intent LYCleanManager starts from a fragment for a task of this type. */
    static Intent startedBy(int type, Class<?> cls) {
        // A plain fragment attached with commitNow to a bare host is enough for startCleanPage;
        // the intent is read from the host's shadow, and the class check fails early if the task
        // type opens another page.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "tasks").commitNow();
        LYCleanManager.startCleanPage(fragment, type);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Polls for up to 20 s of wall time. Each round advances the main looper by 100 ms so posted
     * and delayed UI work runs, then sleeps 50 ms so background threads can progress. A condition
     * still false at the deadline fails with "timed out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Rows exist only after layout, so the list is measured 1080 wide and at most 5000 high, then
     * laid out. A position that did not fit has no view holder, and the call on it throws
     * NullPointerException.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    JunkCleanActivity scanned() throws Exception {
        JunkCleanActivity activity = launch(LYCleanType.type_clean, JunkCleanActivity.class);
        // The clean button becoming visible is the signal that the scan has finished.
        waitFor(() -> activity.findViewById(R.id.btn_clean).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void scanListsEachKindOfJunkWithItsSize() throws Exception {
        JunkCleanActivity activity = scanned();
        long[] sizes = {1000, 3000, new File(root, "Download/app.apk").length(), 2000};
        RecyclerView list = activity.findViewById(R.id.rv_list);
        for (int i = 0; i < 4; i++) {
            assertEquals(LYFormatUtils.formatBytesInByte(sizes[i]), ((TextView) row(list, i).findViewById(R.id.tv_size)).getText().toString());
        }
        // The app group's item carries the label registered in layOut. The APK item's desc is the
        // status JunkRulesTest expects when the APK matches the installed app.
        assertEquals("WeChat", activity.junkAdapter.groups.get(1).items.get(0).title);
        assertEquals("\u5df2\u5b89\u88c5", activity.junkAdapter.groups.get(2).items.get(0).desc);
        // formatBytesValueAndUnit joins number and unit with ##, and tv_clean_size shows only the
        // number.
        String[] total = LYFormatUtils.formatBytesValueAndUnit(sizes[0] + sizes[1] + sizes[2] + sizes[3]).split("##");
        assertEquals(total[0], ((TextView) activity.findViewById(R.id.tv_clean_size)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_stop_scan).getVisibility());
    }

    @Test
    public void stopEndsTheScanEarly() throws Exception {
        ActivityController<JunkCleanActivity> controller = Robolectric.buildActivity(JunkCleanActivity.class,
                startedBy(LYCleanType.type_clean, JunkCleanActivity.class)).create();
        JunkCleanActivity activity = controller.get();
        // The stop click lands after create but before start. As a result, only the ad.dat group
        // gets its 1000 bytes, while the app and APK groups stay at zero.
        activity.findViewById(R.id.btn_stop_scan).performClick();
        controller.start().resume().visible();
        waitFor(() -> activity.findViewById(R.id.btn_clean).getVisibility() == View.VISIBLE);
        assertEquals(0, activity.junkAdapter.groups.get(1).size);
        assertEquals(0, activity.junkAdapter.groups.get(2).size);
        assertEquals(1000, activity.junkAdapter.groups.get(0).size);
    }

    @Test
    public void appRowOpensItsDetailPage() throws Exception {
        JunkCleanActivity activity = scanned();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The first click expands row 1. Its inner lv_junk list must then be measured with
        // unspecified height and laid out before its first child exists to be clicked.
        row(list, 1).findViewById(R.id.content_view).performClick();
        ViewGroup children = row(list, 1).findViewById(R.id.lv_junk);
        children.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        children.layout(0, 0, 1080, children.getMeasuredHeight());
        children.getChildAt(0).findViewById(R.id.content_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The detail page is built from the intent that the child click started; its first row
        // must show the SNS file's 3000 bytes.
        RubbishDetailActivity detail = Robolectric.buildActivity(RubbishDetailActivity.class, intent).setup().get();
        View entry = row(detail.findViewById(R.id.rv_list), 0);
        assertEquals("\u670b\u53cb\u5708\u7f13\u5b58", ((TextView) entry.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(LYFormatUtils.formatBytesInByte(3000), ((TextView) entry.findViewById(R.id.tv_size)).getText().toString());
    }

    @Test
    public void cleanDeletesSelectedJunkAndReportsToTheTask() throws Exception {
        JunkCleanActivity activity = scanned();
        TestSupport.fetchAdSlots(activity); // the click loads three ads at once
        // Unchecking row 0 leaves ad.dat out of the clean, as the exists check below confirms.
        row(activity.findViewById(R.id.rv_list), 0).findViewById(R.id.cb_checked).performClick();
        activity.findViewById(R.id.btn_clean).performClick();
        // returnResult set and cleaning cleared together mark the end of the clean.
        waitFor(() -> activity.returnResult && !activity.cleaning);
        assertTrue(new File(root, "GDTDOWNLOAD/ad.dat").exists());
        assertFalse(new File(root, SNS).exists());
        assertFalse(new File(root, "Download/app.apk").exists());
        // The parent folder of cache.bin is removed as well, not just the file.
        assertFalse(new File(root, "sina/weibo").exists());
        // Cleaned bytes are 3000 for the SNS file plus 2000 for cache.bin, giving 5000, plus the
        // APK group's size. ad.dat's 1000 bytes are left out because it was unchecked.
        long cleaned = 5000 + activity.junkAdapter.groups.get(2).size;
        assertEquals(LYFormatUtils.formatBytesInByte(cleaned), ((TextView) activity.findViewById(R.id.tv_cleand_size)).getText().toString());
        assertEquals(LYFormatUtils.formatBytesInByte(cleaned), ((TextView) activity.findViewById(R.id.tv_result_2)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_ad).getVisibility());
        assertTrue(LYConfigUtils.getLong(activity, "last_clean_time") > 0);
        assertTrue(LYConfigUtils.getLong(activity, "rubbish_size") >= cleaned);
        MemoryBoostAndCoolerTest.assertFinishedWithResult(activity, "JunkCleanActivity");
    }
}
