/*
 * Finds junk and fills two adapter groups. run asks the activity to scan system junk, then matches
 * per-package rules against installed apps, then collects archive files, and last marks the file
 * scan done and lets the activity check whether all scans are finished. Both private scans take
 * the same path: gather JunkCategory objects, add each one's size to activity.totalJunkSize and
 * refresh the size text, wrap them in JunkItem rows, then sort the group and set its size and
 * selectedSize to the sum of all its items. Shared state is in public fields of the activity and
 * its junkAdapter.
 */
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
 * Runs the app-junk and APK-file scans for the clean screen. Group 1 gets one junk item per app
 * and group 2 gets one item per archive found.
 */
public class JunkScanTask implements Runnable {
    /**
     * The scans read this activity's context, package manager and finished flag, and write its
     * junkAdapter groups and totalJunkSize.
     */
    public final JunkCleanActivity activity;

    public JunkScanTask(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The three scans run one after another on this task's thread. The file-scan flag is set
        // only after all of them, so checkScanFinished sees the final group totals.
        JunkCleanActivity.scanSystemJunk(activity);
        scanAppJunk(activity);
        scanApkFiles(activity);
        JunkCleanActivity.setFileScanDone(activity, true);
        JunkCleanActivity.checkScanFinished(activity);
    }

    /**
     * Matches storage rules, keyed by package name, against installed packages other than this
     * app. Each rule that yields a non-zero size becomes one JunkCategory.
     */
    private void scanAppJunk(JunkCleanActivity activity) {
        // Categories from every package are gathered here first; group 1 is not touched until the
        // package loop ends or is stopped.
        ArrayList<JunkCategory> junkList = new ArrayList<>();
        // Every rule path, plain or pattern, is resolved under this external storage root.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Maps each package name to its rules, each with a title and a path; a package missing
        // from the map yields no junk.
        Map<String, List<JunkRule>> rules = AppUtils.loadJunkRules(activity.context);
        PackageManager packageManager = activity.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        // With no packages the loop is skipped, but the grouping below still re-sorts and
        // re-totals group 1.
        if (installedPackages.size() > 0) {
            int size = installedPackages.size();
            // Only this loop checks activity.finished; after a stop, the categories found so far
            // are still grouped and totalled below.
            for (int i = 0; i < size && !activity.finished; i++) {
                PackageInfo info = installedPackages.get(i);
                if (info == null) {
                    continue;
                }
                ApplicationInfo applicationInfo = info.applicationInfo;
                if (applicationInfo == null || applicationInfo.packageName.equals(activity.getPackageName())
                        || applicationInfo.sourceDir == null) {
                    continue;
                }
                // Example: a preinstalled app has FLAG_SYSTEM only and is skipped; once updated it
                // also has FLAG_UPDATED_SYSTEM_APP and is kept; a user app has neither flag and is
                // kept.
                int flags = applicationInfo.flags;
                // only user apps and updated system apps
                if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                List<JunkRule> appRules = rules.get(applicationInfo.packageName);
                if (appRules == null || appRules.size() <= 0) {
                    continue;
                }
                // Each rule can yield its own category, so one package may give several
                // categories; they are merged into one item further down.
                for (int j = 0; j < appRules.size(); j++) {
                    JunkRule rule = appRules.get(j);
                    // "<<<" marks a path pattern that has to be expanded
                    if (rule.path.contains("<<<")) {
                        // All expanded paths are summed into one category: a rule matching folders
                        // of 1, 2 and 3 MB gives one 6 MB category. A total of 0 adds nothing.
                        List<String> paths = FileFinder.findPaths(root, rule.path);
                        // A pattern with no match yields no category.
                        if (paths.size() > 0) {
                            long total = 0L;
                            for (String path : paths) {
                                total += FileSizeUtil.getSize(new File(path));
                            }
                            if (total > 0L) {
                                JunkCategory category = new JunkCategory();
                                category.name = rule.title;
                                category.paths.addAll(paths);
                                // The label is loaded again for every category of the same
                                // package.
                                category.appName = applicationInfo.loadLabel(packageManager).toString();
                                category.packageName = applicationInfo.packageName;
                                category.size = total;
                                junkList.add(category);
                            }
                        }
                    } else {
                        // A plain rule path is joined onto root; a missing file or a size of 0
                        // adds no category.
                        File file = new File(root, rule.path);
                        if (file.exists()) {
                            long fileSize = FileSizeUtil.getSize(file);
                            if (fileSize > 0L) {
                                JunkCategory category = new JunkCategory();
                                category.name = rule.title;
                                category.paths.add(file.getAbsolutePath());
                                category.appName = applicationInfo.loadLabel(packageManager).toString();
                                category.packageName = applicationInfo.packageName;
                                category.size = fileSize;
                                junkList.add(category);
                            }
                        }
                    }
                }
            }
        }
        // Categories are folded into one item per package, created on first sight and checked by
        // default. An item's size is the sum of its categories.
        JunkGroup group = activity.junkAdapter.groups.get(1);
        // The map covers only items made in this call; items already in group 1 are not looked up,
        // so a repeated scan adds fresh items beside them.
        HashMap<String, JunkItem> itemsByPackage = new HashMap<>();
        for (JunkCategory category : junkList) {
            // The scanned size and its display are updated once per category, not once per scan.
            activity.totalJunkSize += category.size;
            activity.updateSizeText();
            // Example: categories of 2 MB and 3 MB for one package give one item with two children
            // and a size of 5 MB.
            JunkItem item = itemsByPackage.get(category.packageName);
            if (item == null) {
                item = new JunkItem();
                item.children = new ArrayList<>();
                item.title = category.appName;
                Context context = activity.context;
                // The installed app's icon is converted to a bitmap once, when the item is
                // created.
                item.icon = AppUtils.drawableToBitmap(context, LYPackageUtils.getAppIcon(context, category.packageName));
                item.checked = true;
                itemsByPackage.put(category.packageName, item);
                group.items.add(item);
            }
            item.children.add(category);
            item.size += category.size;
        }
        // The sort and the total cover every item in the group, not only those added here.
        // Every new item starts checked, so the selected size starts equal to the total.
        Collections.sort(group.items, new SizeDescComparator());
        // Summed as a long, so a total past the int range still holds; example: items of 5 MB and
        // 1 MB give a size and selectedSize of 6 MB.
        long total = 0L;
        for (JunkItem item : group.items) {
            total += item.size;
        }
        group.size = total;
        group.selectedSize = total;
    }

    /**
     * Collects archive files from the configured directories and from the app cache and download
     * folders below. Each category must carry at least one path; the first is read as the archive.
     */
    private void scanApkFiles(JunkCleanActivity activity) {
        // Same storage root as the app-junk scan; configured directories and patterns are resolved
        // under it.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        ArrayList<JunkCategory> apkFiles = new ArrayList<>();
        // Directories from the clean config, each taken relative to root.
        List<String> apkDirs = LYTaskManager.instance.cleanConfig.getApkScanDirs();
        for (int i = 0; i < apkDirs.size(); i++) {
            String dir = apkDirs.get(i);
            // Each call gets the same apkFiles list, the only source of the categories handled
            // below.
            activity.collectApkFiles(apkFiles, new File(root, dir));
        }
        // These patterns use the same "<<<" expansion as the app rules, so each can match several
        // folders under /Android/data, in both cache and files subfolders.
        ArrayList<String> patterns = new ArrayList<>();
        patterns.add("/Android/data/<<<(.*)/cache/com_qq_e_download/apk/");
        patterns.add("/Android/data/<<<(.*)/cache/apks/");
        patterns.add("/Android/data/<<<(.*)/cache/apk/");
        patterns.add("/Android/data/<<<(.*)/files/Download/");
        patterns.add("/Android/data/<<<(.*)/files/ksadsdk/Download");
        patterns.add("/Android/data/<<<(.*)/files/apks/");
        patterns.add("/Android/data/<<<(.*)/files/apk/");
        for (String pattern : patterns) {
            List<String> paths = FileFinder.findPaths(root, pattern);
            // A pattern with no match is skipped; every matched folder is scanned like a
            // configured directory.
            if (paths.size() > 0) {
                for (String path : paths) {
                    activity.collectApkFiles(apkFiles, new File(path));
                }
            }
        }
        // Unlike app junk, archives are not merged: each category gets its own item, so two copies
        // of one package show as two rows.
        JunkGroup group = activity.junkAdapter.groups.get(2);
        for (JunkCategory category : apkFiles) {
            // Size is counted before parsing, so an archive that fails to parse still adds to the
            // total.
            activity.totalJunkSize += category.size;
            activity.updateSizeText();
            JunkItem item = new JunkItem();
            // The size comes from the category only; parsing below sets icon, name, package and
            // status but never the size.
            item.size = category.size;
            item.checked = true;
            item.category = category;
            String apkPath = category.paths.get(0);
            File file = new File(apkPath);
            // A missing file skips parsing but still gets an item, with the fallback icon and
            // title below.
            if (file.exists()) {
                // Any failure inside this block is caught and printed; fields set before it stay,
                // and the icon and title fallbacks still run.
                try {
                    // read icon, label and package of the archive through the hidden framework parser
                    Class<?> parserClass = Class.forName("android.content.pm.PackageParser");
                    Object parser;
                    try {
                        // First tries a constructor taking the path and falls back to the
                        // no-argument one.
                        parser = parserClass.getConstructor(String.class).newInstance(apkPath);
                    } catch (Exception e) {
                        parser = parserClass.getConstructor().newInstance();
                    }
                    if (parser != null) {
                        Object pkg;
                        try {
                            DisplayMetrics metrics = new DisplayMetrics();
                            metrics.setToDefaults();
                            // The four-argument parsePackage is tried with default display metrics
                            // and flags 0; if it throws, the two-argument form is tried.
                            pkg = parserClass.getDeclaredMethod("parsePackage", File.class, String.class,
                                    DisplayMetrics.class, int.class).invoke(parser, new File(apkPath), apkPath,
                                    metrics, 0);
                        } catch (Exception e) {
                            pkg = parserClass.getDeclaredMethod("parsePackage", File.class, int.class)
                                    .invoke(parser, new File(apkPath), 0);
                        }
                        if (pkg != null) {
                            // The parsed package's applicationInfo field supplies the icon and
                            // label resource ids and the package name.
                            Field appInfoField = pkg.getClass().getDeclaredField("applicationInfo");
                            if (appInfoField.get(pkg) != null) {
                                ApplicationInfo info = (ApplicationInfo) appInfoField.get(pkg);
                                Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
                                // A fresh AssetManager given the archive path lets the archive's
                                // own resources be read without installing it.
                                Object assetManager = assetManagerClass.newInstance();
                                assetManagerClass.getDeclaredMethod("addAssetPath", String.class)
                                        .invoke(assetManager, apkPath);
                                Class<Resources> resourcesClass = Resources.class;
                                Resources resources = activity.context.getResources();
                                // Resources is built from the archive's assets with this app's
                                // display metrics and configuration, so the ids in info resolve
                                // against the archive.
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
                                    // An id of 0 means no resource: the icon stays null for the
                                    // fallbacks, and the name comes from the file name.
                                    if (info.icon != 0) {
                                        item.icon = AppUtils.drawableToBitmap(activity.context,
                                                apkResources.getDrawable(info.icon));
                                    }
                                    if (info.labelRes != 0) {
                                        category.name = apkResources.getText(info.labelRes).toString();
                                    } else {
                                        // Example: "tool_v2.apk" gives "tool_v2", the text before
                                        // the last dot.
                                        String name = file.getName();
                                        category.name = name.substring(0, name.lastIndexOf("."));
                                    }
                                    category.packageName = info.packageName;
                                    PackageManager packageManager = activity.context.getPackageManager();
                                    // If the archive info cannot be read, versionCode 0 and an
                                    // empty versionName are used, so for an installed package the
                                    // newer-version status is never chosen.
                                    PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                                    int versionCode;
                                    String versionName;
                                    if (archiveInfo != null) {
                                        versionCode = archiveInfo.versionCode;
                                        versionName = archiveInfo.versionName;
                                    } else {
                                        versionName = "";
                                        versionCode = 0;
                                    }
                                    PackageInfo installedInfo;
                                    try {
                                        // A package that is not installed leaves installedInfo
                                        // null and gets the last status string.
                                        installedInfo = packageManager.getPackageInfo(category.packageName, 0);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        installedInfo = null;
                                    }
                                    if (installedInfo != null) {
                                        // Example: archive versionCode 120 against installed 110
                                        // gives the first status followed by "V" and the archive's
                                        // versionName; 110 or lower gives the second.
                                        if (versionCode > installedInfo.versionCode) {
                                            category.status = "\u65b0\u7248\u672c: V" + versionName;
                                        } else {
                                            category.status = "\u5df2\u5b89\u88c5";
                                        }
                                    } else {
                                        category.status = "\u672a\u5b89\u88c5";
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Icon fallbacks run in order: the archive icon from LYPackageUtils, then the bundled
            // clean_icon_apk drawable.
            if (item.icon == null) {
                Context context = activity.context;
                item.icon = AppUtils.drawableToBitmap(context, LYPackageUtils.getApkIcon(context, category.paths.get(0)));
            }
            if (item.icon == null) {
                item.icon = BitmapFactory.decodeResource(activity.context.getResources(), R.drawable.clean_icon_apk);
            }
            // Title and desc come from the category whether or not parsing succeeded; desc holds
            // whatever status the version check set, or its earlier value.
            String title = item.title = category.name;
            item.desc = category.status;
            // An empty or null name is replaced by a fixed fallback title; desc is not changed.
            if (TextUtils.isEmpty(title)) {
                item.title = "\u635f\u574f\u7684\u5b89\u88c5\u5305";
            }
            group.items.add(item);
        }
        // Sorted and totalled over every item in group 2, the same way as group 1.
        Collections.sort(group.items, new SizeDescComparator());
        long total = 0L;
        for (JunkItem item : group.items) {
            total += item.size;
        }
        group.size = total;
        group.selectedSize = total;
    }
}
