package calmevex.cooler;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalbero.base.utils.LYPackageUtils;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calmevex.cache.FileSizeUtil;
import calmevex.files.FileFinder;
import calmevex.g.SizeDescComparator;
import calmevex.model.JunkCategory;
import calmevex.model.JunkGroup;
import calmevex.model.JunkItem;
import calmevex.model.JunkRule;
import calmevex.util.AppUtils;

/**
 * Runs the app-junk and APK-file scans for the clean screen. Category 1 gets one junk group per
 * app and category 2 gets one group per archive found.
 */
public class JunkScanTask implements Runnable {
    public final JunkCleanActivity activity;

    public JunkScanTask(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The three scans run one after another on this task's thread. The APK-scan flag is set
        // only after all of them, so checkScanFinished sees the final category totals.
        JunkCleanActivity.scanSystemJunk(activity);
        scanAppJunk(activity);
        scanApkFiles(activity);
        JunkCleanActivity.setFileScanDone(activity, true);
        JunkCleanActivity.checkScanFinished(activity);
    }

    /**
     * Matches storage rules, keyed by package name, against installed packages other than this
     * app. Each rule that yields a non-zero size becomes one JunkItem.
     */
    private void scanAppJunk(JunkCleanActivity activity) {
        ArrayList<JunkCategory> items = new ArrayList<>();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        Map<String, List<JunkRule>> rules = AppUtils.loadJunkRules(activity.context);
        PackageManager packageManager = activity.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        if (installedPackages.size() > 0) {
            int size = installedPackages.size();
            // Only this loop checks activity.finished; after a stop, the items found so far are
            // still grouped and totalled below.
            for (int i = 0; i < size && !activity.finished; i++) {
                PackageInfo info = installedPackages.get(i);
                if (info == null) {
                    continue;
                }
                ApplicationInfo applicationInfo = info.applicationInfo;
                // Skips this app itself and entries with no source directory.
                if (applicationInfo == null || applicationInfo.packageName.equals(activity.getPackageName())
                        || applicationInfo.sourceDir == null) {
                    continue;
                }
                int flags = applicationInfo.flags;
                // only user apps and updated system apps
                if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                List<JunkRule> appRules = rules.get(applicationInfo.packageName);
                // Packages without rules are skipped before any file-system work.
                if (appRules == null || appRules.size() <= 0) {
                    continue;
                }
                for (int j = 0; j < appRules.size(); j++) {
                    JunkRule rule = appRules.get(j);
                    // "<<<" marks a path pattern that has to be expanded
                    if (rule.path.contains("<<<")) {
                        // All expanded paths are summed into one item: a rule matching folders of
                        // 1, 2 and 3 MB gives one 6 MB item. A total of 0 adds nothing.
                        List<String> paths = FileFinder.findPaths(root, rule.path);
                        if (paths.size() > 0) {
                            long total = 0L;
                            for (String path : paths) {
                                total += FileSizeUtil.getSize(new File(path));
                            }
                            if (total > 0L) {
                                JunkCategory item = new JunkCategory();
                                item.name = rule.title;
                                item.paths.addAll(paths);
                                item.appName = applicationInfo.loadLabel(packageManager).toString();
                                item.packageName = applicationInfo.packageName;
                                item.size = total;
                                items.add(item);
                            }
                        }
                    } else {
                        // Plain rule paths are relative to the storage root; a missing or empty
                        // target adds nothing.
                        File file = new File(root, rule.path);
                        if (file.exists()) {
                            long fileSize = FileSizeUtil.getSize(file);
                            if (fileSize > 0L) {
                                JunkCategory item = new JunkCategory();
                                item.name = rule.title;
                                item.paths.add(file.getAbsolutePath());
                                item.appName = applicationInfo.loadLabel(packageManager).toString();
                                item.packageName = applicationInfo.packageName;
                                item.size = fileSize;
                                items.add(item);
                            }
                        }
                    }
                }
            }
        }
        // Items are folded into one group per package, created on first sight and checked by
        // default. A group's size is the sum of its items.
        JunkGroup category = activity.junkAdapter.categories.get(1);
        HashMap<String, JunkItem> groups = new HashMap<>();
        for (JunkCategory item : items) {
            // The scanned size and its display are updated once per item, not once per scan.
            activity.totalJunkSize += item.size;
            activity.updateSizeText();
            JunkItem group = groups.get(item.packageName);
            if (group == null) {
                group = new JunkItem();
                group.children = new ArrayList<>();
                group.title = item.appName;
                Context context = activity.context;
                group.icon = AppUtils.drawableToBitmap(context, LYPackageUtils.getAppIcon(context, item.packageName));
                group.checked = true;
                groups.put(item.packageName, group);
                category.items.add(group);
            }
            group.children.add(item);
            group.size += item.size;
        }
        // The sort and the total cover every group in the category, not only those added here.
        // Every new group starts checked, so the selected size starts equal to the total.
        Collections.sort(category.items, new SizeDescComparator());
        long total = 0L;
        for (JunkItem group : category.items) {
            total += group.size;
        }
        category.size = total;
        category.selectedSize = total;
    }

    /**
     * Collects archive files from the configured directories and from the app cache and download
     * folders below. Each item must carry at least one path; the first is read as the archive.
     */
    private void scanApkFiles(JunkCleanActivity activity) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        ArrayList<JunkCategory> apkItems = new ArrayList<>();
        List<String> apkDirs = LYTaskManager.instance.cleanConfig.getApkScanDirs();
        for (int i = 0; i < apkDirs.size(); i++) {
            String dir = apkDirs.get(i);
            activity.collectApkFiles(apkItems, new File(root, dir));
        }
        ArrayList<String> patterns = new ArrayList<>();
        patterns.add("/Android/data/<<<(.*)/cache/com_qq_e_download/apk/");
        patterns.add("/Android/data/<<<(.*)/cache/apks/");
        patterns.add("/Android/data/<<<(.*)/cache/apk/");
        patterns.add("/Android/data/<<<(.*)/files/Download/");
        patterns.add("/Android/data/<<<(.*)/files/ksadsdk/Download");
        patterns.add("/Android/data/<<<(.*)/files/apks/");
        patterns.add("/Android/data/<<<(.*)/files/apk/");
        // Each "<<<" pattern is expanded under the storage root, and every match is searched for
        // archives.
        for (String pattern : patterns) {
            List<String> paths = FileFinder.findPaths(root, pattern);
            if (paths.size() > 0) {
                for (String path : paths) {
                    activity.collectApkFiles(apkItems, new File(path));
                }
            }
        }
        // Unlike app junk, archives are not merged: each item gets its own group, so two copies of
        // one package show as two rows.
        JunkGroup category = activity.junkAdapter.categories.get(2);
        for (JunkCategory item : apkItems) {
            activity.totalJunkSize += item.size;
            activity.updateSizeText();
            JunkItem group = new JunkItem();
            group.size = item.size;
            group.checked = true;
            group.category = item;
            String apkPath = item.paths.get(0);
            File file = new File(apkPath);
            if (file.exists()) {
                try {
                    // read icon, label and package of the archive through the hidden framework parser
                    Class<?> parserClass = Class.forName("android.content.pm.PackageParser");
                    Object parser;
                    try {
                        // The hidden class has had both a path-taking and a no-argument
                        // constructor across platform releases; the second is tried when the first
                        // is missing.
                        parser = parserClass.getConstructor(String.class).newInstance(apkPath);
                    } catch (Exception e) {
                        parser = parserClass.getConstructor().newInstance();
                    }
                    if (parser != null) {
                        Object pkg;
                        try {
                            DisplayMetrics metrics = new DisplayMetrics();
                            metrics.setToDefaults();
                            // Likewise, the four-argument parsePackage form is tried first and the
                            // two-argument form on failure.
                            pkg = parserClass.getDeclaredMethod("parsePackage", File.class, String.class,
                                    DisplayMetrics.class, int.class).invoke(parser, new File(apkPath), apkPath,
                                    metrics, 0);
                        } catch (Exception e) {
                            pkg = parserClass.getDeclaredMethod("parsePackage", File.class, int.class)
                                    .invoke(parser, new File(apkPath), 0);
                        }
                        if (pkg != null) {
                            Field appInfoField = pkg.getClass().getDeclaredField("applicationInfo");
                            if (appInfoField.get(pkg) != null) {
                                ApplicationInfo info = (ApplicationInfo) appInfoField.get(pkg);
                                // A separate AssetManager pointed at the archive lets the
                                // archive's own icon and label ids resolve; this app's resources
                                // would not hold them. Display metrics and configuration are
                                // borrowed from this app.
                                Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
                                Object assetManager = assetManagerClass.newInstance();
                                assetManagerClass.getDeclaredMethod("addAssetPath", String.class)
                                        .invoke(assetManager, apkPath);
                                Class<Resources> resourcesClass = Resources.class;
                                Resources resources = activity.context.getResources();
                                Constructor<Resources> constructor = resourcesClass.getConstructor(
                                        assetManager.getClass(),
                                        resources.getDisplayMetrics().getClass(),
                                        resources.getConfiguration().getClass());
                                Object[] args = new Object[3];
                                args[0] = assetManager;
                                args[1] = resources.getDisplayMetrics();
                                args[2] = resources.getConfiguration();
                                Resources apkResources = constructor.newInstance(args);
                                if (info != null) {
                                    if (info.icon != 0) {
                                        group.icon = AppUtils.drawableToBitmap(activity.context,
                                                apkResources.getDrawable(info.icon));
                                    }
                                    if (info.labelRes != 0) {
                                        item.name = apkResources.getText(info.labelRes).toString();
                                    } else {
                                        // Without a label resource, the title is the file name
                                        // minus its last extension, e.g. "game.v2.apk" becomes
                                        // "game.v2".
                                        String name = file.getName();
                                        item.name = name.substring(0, name.lastIndexOf("."));
                                    }
                                    item.packageName = info.packageName;
                                    PackageManager packageManager = activity.context.getPackageManager();
                                    PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                                    int versionCode;
                                    String versionName;
                                    if (archiveInfo != null) {
                                        versionCode = archiveInfo.versionCode;
                                        versionName = archiveInfo.versionName;
                                    } else {
                                        // An unreadable archive gets version 0, so it does not
                                        // rank as newer than an installed copy.
                                        versionName = "";
                                        versionCode = 0;
                                    }
                                    PackageInfo installedInfo;
                                    try {
                                        installedInfo = packageManager.getPackageInfo(item.packageName, 0);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        installedInfo = null;
                                    }
                                    // If the archive is newer than the installed package, the
                                    // status carries the archive's version name. Equal or older
                                    // counts as installed, and no installed package gives a third
                                    // status.
                                    if (installedInfo != null) {
                                        if (versionCode > installedInfo.versionCode) {
                                            item.status = "\u65b0\u7248\u672c: V" + versionName;
                                        } else {
                                            item.status = "\u5df2\u5b89\u88c5";
                                        }
                                    } else {
                                        item.status = "\u672a\u5b89\u88c5";
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Icon fallbacks, in order: the parsed archive resources, then
            // LYPackageUtils.getApkIcon, then the bundled clean_icon_apk.
            if (group.icon == null) {
                Context context = activity.context;
                group.icon = AppUtils.drawableToBitmap(context, LYPackageUtils.getApkIcon(context, item.paths.get(0)));
            }
            if (group.icon == null) {
                group.icon = BitmapFactory.decodeResource(activity.context.getResources(), R.drawable.clean_icon_apk);
            }
            // The subtitle shows the install status; an empty title is replaced by a fixed
            // fallback text.
            String title = group.title = item.name;
            group.desc = item.status;
            if (TextUtils.isEmpty(title)) {
                group.title = "\u635f\u574f\u7684\u5b89\u88c5\u5305";
            }
            category.items.add(group);
        }
        Collections.sort(category.items, new SizeDescComparator());
        long total = 0L;
        for (JunkItem group : category.items) {
            total += group.size;
        }
        category.size = total;
        category.selectedSize = total;
    }
}
