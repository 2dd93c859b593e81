/*
 * Checks two pieces of the junk scan. The first is FileFinder.findPaths, which walks folders from
 * a root, treating segments after <<< as regular expressions and the rest as literal names. The
 * second is the status text JunkScanTask gives an APK under an app's cache/apks folder, compared
 * with the package manager's entry for the running app.
 */
package com.jalbero.tasks.clean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.jalbero.tasks.clean.activity.JunkCleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.Consumer;

import calmevex.cooler.JunkScanTask;
import calmevex.files.FileFinder;

@RunWith(RobolectricTestRunner.class)
public class JunkRulesTest {
    final File root = Environment.getExternalStorageDirectory();

    @Test
    public void patternSegmentsMatchFolderNames() {
        // Only com.a has cache/apks, and only one MicroMsg child is 32 hex characters. That leaves
        // one hit per pattern, except the files/apk pattern, which no folder here satisfies.
        for (String dir : new String[]{"Android/data/com.a/cache/apks", "Android/data/com.b/files", "tencent/MicroMsg/0123456789abcdef0123456789abcdef/sns", "tencent/MicroMsg/nothex/sns"}) {
            new File(root, dir).mkdirs();
        }
        // The (.*) segment accepts any folder name, and the results come back as absolute paths.
        assertEquals(Arrays.asList(new File(root, "Android/data/com.a/cache/apks").getAbsolutePath()),
                FileFinder.findPaths(root.getAbsolutePath(), "/Android/data/<<<(.*)/cache/apks/"));
        assertEquals(Arrays.asList(new File(root, "tencent/MicroMsg/0123456789abcdef0123456789abcdef/sns").getAbsolutePath()),
                FileFinder.findPaths(root.getAbsolutePath(), "/tencent/<<<Micro.*/<<<[0-9a-f]{32}/sns/"));
        assertEquals(0, FileFinder.findPaths(root.getAbsolutePath(), "/Android/data/<<<(.*)/files/apk/").size());
    }

    /** The install status of an APK of this app found in an app's download folder, after a change to the installed app. */
    String apkStatus(Consumer<ShadowPackageManager> change) throws Exception {
        File apk = new File(root, "Android/data/com.a/cache/apks/app.apk");
        apk.getParentFile().mkdirs();
        // REPLACE_EXISTING is needed because apkStatus runs three times on the same path within
        // one test.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The activity is built with create only and no intent. run() is called on this thread, so
        // the groups are filled when it returns.
        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class).create().get();
        change.accept(shadowOf(activity.getPackageManager()));
        new JunkScanTask(activity).run();
        return activity.junkAdapter.groups.get(2).items.get(0).desc;
    }

    @Test
    public void apkStatusComparesWithTheInstalledApp() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals("\u5df2\u5b89\u88c5", apkStatus(packages -> { }));
        // Lowering the installed versionCode to 0 makes the APK count as newer, and its desc then
        // ends with V1.0. Removing the package gives the third status.
        assertEquals("\u65b0\u7248\u672c: V1.0", apkStatus(packages -> packages.getInternalMutablePackageInfo(pkg).versionCode = 0));
        assertEquals("\u672a\u5b89\u88c5", apkStatus(packages -> packages.removePackage(pkg)));
    }
}
