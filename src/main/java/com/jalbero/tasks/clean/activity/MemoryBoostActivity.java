/*
 * Runs a memory-boost screen. On setup, if three minutes have passed since the last recorded
 * boost, it kills background processes of non-system apps from the running process and service
 * lists and sums their PSS into cleanedSize, with a random fallback when that sum is zero. With a
 * positive size it loads full-screen, reward and native ads, then starts BoostThread after the
 * loading view is laid out. BoostThread counts the shown size up to cleanedSize, records the boost
 * and then plays the ripple or shows a pending ad. The flags cleaning, rippleReady, boostFinished,
 * rewardPending and fullPending are shared between the UI thread, BoostThread and the listener
 * classes through the static setters.
 */
package com.jalbero.tasks.clean.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.ads.view.LYFullVideoView;
import com.jalbero.ads.view.LYNativeAdView;
import com.jalbero.ads.view.LYRewardVideoView;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYFormatUtils;
import com.jalbero.base.utils.LYLog;
import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragmentActivity;
import com.jalbero.tasks.clean.view.RippleView;
import com.jalbero.tasks.clean.view.RotateLoadingView;
import com.jalbero.tasks.utils.LYAdConfigUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import calmevex.cooler.MemoryBoostAnimationListener;
import calmevex.cooler.MemoryBoostFullVideoListener;
import calmevex.cooler.MemoryBoostNativeAdListener;
import calmevex.cooler.MemoryBoostRewardVideoListener;
import calmevex.cooler.MemoryBoostRippleCallback;
import calmevex.cooler.MemoryBoostTextUpdateTask;
import calmevex.util.AppUtils;

public class MemoryBoostActivity extends LYBaseFragmentActivity implements View.OnClickListener {
    /**
     * Anchor view handed to rippleView.startRipple when the boost ends.
     */
    public View headerView;
    /**
     * Set to true on the UI thread once counting ends; finishWithResult only reports RESULT_OK
     * when it is true.
     */
    public boolean boostFinished = false;
    /**
     * Bytes reported as freed; 0 when the three-minute cooldown has not passed, which selects the
     * no-clean branch.
     */
    public long cleanedSize;
    /**
     * True from the moment BoostThread is started; while set, exitWithAds returns at once, so back
     * presses are ignored.
     */
    public boolean cleaning = false;
    /**
     * Running byte count shown during the count-up, written only by BoostThread and read by
     * updateSizeText.
     */
    public long totalSize;
    /**
     * Chooses, at the end of the count, between the ripple result and showing a pending ad;
     * written only through setRippleReady.
     */
    public boolean rippleReady = false;
    public RippleView rippleView;
    public TextView processSizeText, processUnitText, resultText;
    public View resultView;
    public RotateLoadingView loadingView;
    public RecyclerView adRecyclerView;

    public LYFullVideoView fullVideoAd;
    public LYRewardVideoView rewardVideoAd;
    /**
     * Each marks an ad that may be shown; the reward ad is always tried before the full-screen
     * one, and its flag is cleared once shown.
     */
    public boolean rewardPending, fullPending;
    public List<NativeAdInfo> nativeAds;
    /**
     * Set when exitWithAds shows an ad.
     */
    public boolean adShown;

    /**
     * Request code 9001; the caller gets RESULT_OK with a "class" extra only if the boost finished
     * before the screen closed.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MemoryBoostActivity.class);
        activity.startActivityForResult(intent, 9001);
    }

    /**
     * Same as start, but the result is delivered to the fragment rather than to its activity.
     */
    public static void startFromFragment(Context context, Fragment fragment) {
        Intent intent = new Intent(context, MemoryBoostActivity.class);
        fragment.startActivityForResult(intent, 9001);
    }

    @Override public void initViewAndEvent() {
        headerView = findViewById(R.id.rl_header);
        processSizeText = findViewById(R.id.tv_process_size);
        processUnitText = findViewById(R.id.tv_process_unit);
        loadingView = findViewById(R.id.rotate_loading);
        resultView = findViewById(R.id.ll_result);
        resultView.setOnClickListener(this);
        rippleView = findViewById (R.id.ripple_view);
        resultText = findViewById(R.id.tv_result_2);
        adRecyclerView = findViewById(R.id.rv_ad);

        // 180000 ms is three minutes since "last_boost_time", which BoostThread writes at the end
        // of a boost; inside that window cleanedSize is 0.
        if (System.currentTimeMillis() - LYConfigUtils.getLong(context, "last_boost_time") >= 180000) {
            // Kill processes
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = context.getPackageManager();
            // With no ActivityManager both lists stay null and both loops are skipped.
            List<ActivityManager.RunningAppProcessInfo> appProcessList = am != null ? am.getRunningAppProcesses() : null;
            // At most 100 running services are returned.
            List<ActivityManager.RunningServiceInfo> serviceList = am != null ? am.getRunningServices(100) : null;
            // The list stays empty, so every system app is treated as protected.
            List<String> whiteList = new ArrayList<>();
            // Pids handled by the process loop are skipped by the service loop, so no pid is
            // measured or killed twice.
            List<Integer> killedPids = new ArrayList<>();
            List<String> killedPackages = new ArrayList<>();
            long memorySize = 0;

            if (appProcessList != null) {
                for (int i = 0; i < appProcessList.size(); i++) {
                    ActivityManager.RunningAppProcessInfo appProcessInfo = appProcessList.get(i);
                    // Processes without packages are skipped, and only the first package of each
                    // process is checked.
                    String pkgList[] = appProcessInfo.pkgList;
                    if (pkgList == null || pkgList.length == 0) {
                        continue;
                    }
                    String packageName = pkgList[0];
                    // The app's own package is never killed.
                    if (!packageName.equals(context.getPackageName())) {
                        ApplicationInfo applicationInfo = null;
                        boolean protectedApp = false;
                        try {
                            applicationInfo = pm.getApplicationInfo(packageName, 0);
                            // An app counts as system only if FLAG_SYSTEM is set and
                            // FLAG_UPDATED_SYSTEM_APP is not, so updated system apps can be
                            // killed.
                            boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                            //判断白名单保护
                            if (isSystemApp && !whiteList.contains(packageName)) {
                                protectedApp = true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // An unknown package leaves applicationInfo null, so the process is
                            // neither counted nor killed.
                            e.printStackTrace();
                        }
                        if (applicationInfo != null && !protectedApp) {
                            // Packages that fail AppUtils.isCleanCooldownPassed are skipped
                            // entirely, including the memory count.
                            if (!AppUtils.isCleanCooldownPassed(context, packageName)) {
                                continue;
                            }
                            Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(new int[]{appProcessInfo.pid});
                            // getTotalPss is in kB and is multiplied by 1000, not 1024, so 20480
                            // kB adds 20,480,000 bytes.
                            memorySize += memoryInfos[0].getTotalPss() * 1000;
                            if (!killedPids.contains(appProcessInfo.pid)) {
                                killedPids.add(appProcessInfo.pid);
                            }
                            if (!killedPackages.contains(packageName)) {
                                killedPackages.add(packageName);
                                LYLog.d("packageName", packageName);
                            }
                            //更新清理记录
                            LYConfigUtils.setLong(context, "clean_process_"+packageName, System.currentTimeMillis());
                            // The pid is killed first, then killBackgroundProcesses is asked to
                            // end the package's remaining background processes.
                            android.os.Process.killProcess(appProcessInfo.pid);
                            am.killBackgroundProcesses(packageName);
                        }
                    }
                }
            }
            if (serviceList != null) {
                for (int i = 0; i < serviceList.size(); i++) {
                    ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
                    ComponentName componentName = serviceInfo.service;
                    if (componentName == null) {
                        continue;
                    }
                    String packageName = componentName.getPackageName();
                    // A service whose pid was already handled by the process loop is skipped here.
                    if (TextUtils.isEmpty(packageName) || packageName.equals(context.getPackageName()) ||
                            killedPids.contains(serviceInfo.pid)) {
                        continue;
                    }
                    ApplicationInfo applicationInfo = null;
                    boolean protectedApp = false;
                    try {
                        applicationInfo = pm.getApplicationInfo(packageName, 0);
                        boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        //判断白名单保护
                        if (isSystemApp && !whiteList.contains(packageName)) {
                            protectedApp = true;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (applicationInfo != null && !protectedApp) {
                        if (!AppUtils.isCleanCooldownPassed(context, packageName)) {
                            continue;
                        }
                        if (!killedPids.contains(serviceInfo.pid)) {
                            killedPids.add(serviceInfo.pid);
                        }
                        if (!killedPackages.contains(packageName)) {
                            killedPackages.add(packageName);
                            LYLog.d("packageName", packageName);
                        }
                        //更新清理记录
                        LYConfigUtils.setLong(context, "clean_process_"+packageName, System.currentTimeMillis());
                        // Memory is read before the kill, because a dead pid can no longer be
                        // measured.
                        Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(new int[]{serviceInfo.pid});
                        memorySize += memoryInfos[0].getTotalPss() * 1000;
                        android.os.Process.killProcess(serviceInfo.pid);
                        am.killBackgroundProcesses(packageName);
                    }
                }
            }
            cleanedSize = memorySize;

            // If nothing was freed, pick a random size of 100M plus up to a tenth of total RAM
            if (cleanedSize <= 0) {
                // Get total RAM
                long totalMemSize = 0;
                try {
                    FileReader fileReader = new FileReader("/proc/meminfo");
                    BufferedReader reader = new BufferedReader(fileReader, 4096);
                    String line = reader.readLine();
                    // The first line of /proc/meminfo is taken as "MemTotal: N kB"; the second
                    // token times 1024 gives bytes.
                    long memoryTotal = Long.parseLong(line.split("\\s+")[1]) * 1024;
                    reader.close();
                    fileReader.close();
                    totalMemSize = memoryTotal;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // For 4 GiB of RAM: 4294967296/10/1024/1024 = 409, so the result ranges from 100
                // to 508 MB.
                int tenthOfRamMb = (int) (totalMemSize/10/1024/1024);
                Random random = new Random();
                // The trailing 1024L makes the final multiplication a long one.
                cleanedSize = (random.nextInt(Math.max(tenthOfRamMb, 1))+100) * 1024 * 1024L;
            }
        } else {
            // Cooldown not passed: nothing is killed and the no-clean branch below runs.
            cleanedSize = 0;
        }

        if (cleanedSize > 0) {
            // Ads are loaded here so they can be ready by the time the count-up ends; each
            // listener gets this activity so it can set the pending flags.
            fullVideoAd = new LYFullVideoView(activity, LYAdConfigUtils.getAdId(this.context, "full_video"), new MemoryBoostFullVideoListener(this));
            fullVideoAd.loadAd(false);
            rewardVideoAd = new LYRewardVideoView(activity, LYAdConfigUtils.getAdId(this.context, "reward_video"), new MemoryBoostRewardVideoListener(this));
            rewardVideoAd.loadRewardVideoAd(false, false);

            LYNativeAdView nativeAd = new LYNativeAdView(this.context, LYAdConfigUtils.getAdId(this.context, "feeds"), new MemoryBoostNativeAdListener(this));
            nativeAd.loadAd(3);

            // Waiting for the first layout gives loadingView its size before startLoading;
            // removing the listener keeps the thread from being started more than once.
            loadingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    loadingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    BoostThread boostThread =  new BoostThread();
                    // cleaning is set before the thread starts, so a back press during the count
                    // is ignored.
                    cleaning = true;
                    loadingView.startLoading();
                    boostThread.startTime = System.currentTimeMillis();
                    boostThread.start();
                }
            });
        } else {
            // No size to show: the no-clean panel appears and a full-screen ad is loaded and shown
            // through the static helper.
            findViewById(R.id.ll_no_clean).setVisibility(View.VISIBLE);
            LYFullVideoView.loadAndShowAd(activity, LYAdConfigUtils.getAdId(this.context, "full_video"));

        }
    }

    /**
     * Static setters return the value they store; BoostThread and the listener classes change
     * state through them.
     */
    public static boolean setRippleReady(MemoryBoostActivity memoryBoostActivity, boolean isRippleReady) {
        memoryBoostActivity.rippleReady = isRippleReady;
        return isRippleReady;
    }

    public static boolean setBoostFinished(MemoryBoostActivity memoryBoostActivity, boolean isBoostFinished) {
        memoryBoostActivity.boostFinished = isBoostFinished;
        return isBoostFinished;
    }

    public static boolean setCleaning(MemoryBoostActivity memoryBoostActivity, boolean cleaning) {
        memoryBoostActivity.cleaning = cleaning;
        return cleaning;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.clean_ly_activity_memory_boost);
        setStatusBarColor(getResources().getColor(R.color.yellow));
        setTitleBarColor(getResources().getColor(R.color.yellow));
        AppUtils.showTitleRes(activity, R.string.activity_boost);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        exitWithAds();
    }

    /**
     * Shows at most one pending ad per call, reward first, and returns without finishing; a back
     * press with no pending ad left finishes the screen.
     */
    public final void exitWithAds() {
        if (cleaning) {
            return;
        }
        if (rewardPending) {
            if (rewardVideoAd != null) {
                adShown = true;
                rewardVideoAd.showVideo();
                rewardPending = false;
                return;
            }
        }
        if (fullPending) {
            if (fullVideoAd != null) {
                adShown = true;
                fullVideoAd.show();
                fullPending = false;
                return;
            }
        }
        finishWithResult();
    }

    /**
     * Without boostFinished, no result is set, so the caller sees the default canceled result.
     */
    public final void finishWithResult() {
        if (boostFinished) {
            Intent intent = new Intent();
            intent.putExtra("class", MemoryBoostActivity.class.getSimpleName());
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            exitWithAds();
        }
    }

    /**
     * Runs the count-up off the UI thread and posts every view change back with runOnUiThread.
     */
    public class BoostThread extends Thread {
        public long startTime;

        @Override
        public void run() {
            super.run();
            // The count starts at 0 and adds a thirtieth of cleanedSize 30 times, so it ends near
            // cleanedSize. For 300 MB it ends at 300 MB, in 10 MB steps.
            totalSize = 0;
            // Integer division drops the remainder, so for 1000 bytes the step is 33 and the count
            // ends at 990.
            long delta = cleanedSize / 30;
            for (int i = 0; i < 30; i++) {
                totalSize += delta;
                updateSizeText(MemoryBoostActivity.this);
                sleepFor(100);
            }
            updateSizeText(MemoryBoostActivity.this);
            long timeSpan = System.currentTimeMillis() - startTime;
            // Pads the run to at least 3 s after startTime; if the recomputed wait is not
            // positive, it sleeps 100 ms.
            if (timeSpan < 3000) {
                long sleepTime = 3000 - (System.currentTimeMillis() - startTime);
                sleepTime = sleepTime > 0 ? sleepTime : 100;
                sleepFor(sleepTime);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing loading stops loadingView's spinner; the 1 s sleep that follows
                    // lets it settle before the result.
                    loadingView.loading = false;
                }
            });
            sleepFor(1000);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boostFinished = true;
                    // record rubbish size
                    AppUtils.recordRubbishSize(context, cleanedSize);
                    // Saving the boost time starts the three-minute cooldown checked at setup.
                    LYConfigUtils.setLong(context, "last_boost_time", System.currentTimeMillis());
                    LYConfigUtils.setInt(context, "USER_PRESENT_COUNT", 0);
                    LYConfigUtils.setLong(context, "last_show_memory_notification", System.currentTimeMillis());
                    // The ripple branch leaves cleaning unchanged; the result text is set first
                    // and the ripple starts 500 ms later.
                    if (rippleReady) {
                        resultText.setText(LYFormatUtils.formatBytesInByte(cleanedSize));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rippleView.setVisibility(View.VISIBLE);
                                rippleView.startRipple(headerView, new MemoryBoostRippleCallback(MemoryBoostActivity.this));
                            }
                        }, 500);
                    } else {
                        // Clearing cleaning re-enables back; then the reward ad is preferred, and
                        // the full-screen ad is only tried if no reward ad was shown.
                        MemoryBoostActivity.setCleaning(MemoryBoostActivity.this, false);
                        if (rewardPending) {
                            if (rewardVideoAd != null) {
                                rewardVideoAd.showVideo();
                                setRewardPending(MemoryBoostActivity.this, false);
                                return;
                            }
                        }
                        if (fullPending) {
                            if (fullVideoAd != null) {
                                fullVideoAd.show();
                                setFullPending(MemoryBoostActivity.this, false);
                            }
                        }
                    }
                }
            });
        }

        /**
         * An interrupt is caught and printed, so an interrupted sleep just ends early and the
         * thread carries on.
         */
        public final void sleepFor(long period) {
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean setRewardPending(MemoryBoostActivity memoryBoostActivity, boolean rewardPending) {
        memoryBoostActivity.rewardPending = rewardPending;
        return rewardPending;
    }

    public static boolean setFullPending(MemoryBoostActivity memoryBoostActivity, boolean fullPending) {
        memoryBoostActivity.fullPending = fullPending;
        return fullPending;
    }

    /**
     * Slides the result panel in from the bottom over 350 ms, slowing as it ends;
     * MemoryBoostAnimationListener receives the animation events.
     */
    public static void showResultView(MemoryBoostActivity memoryBoostActivity) {
        Animation in = AnimationUtils.loadAnimation(memoryBoostActivity.context, R.anim.in_from_bottom);
        in.setDuration(350L);
        in.setInterpolator(new DecelerateInterpolator());
        in.setAnimationListener(new MemoryBoostAnimationListener(memoryBoostActivity));
        memoryBoostActivity.resultView.setVisibility(View.VISIBLE);
        memoryBoostActivity.resultView.startAnimation(in);
    }

    /**
     * Expects formatBytesValueAndUnit to return "value##unit"; a string without "##" would make
     * result[1] throw. The text is posted to the UI thread, so this can be called from
     * BoostThread.
     */
    public static void updateSizeText(MemoryBoostActivity memoryBoostActivity) {
        String sizeText = LYFormatUtils.formatBytesValueAndUnit(memoryBoostActivity.totalSize);
        String[] result = sizeText.split("##");
        String value = result[0];
        String unit = result[1];
        memoryBoostActivity.runOnUiThread(new MemoryBoostTextUpdateTask(memoryBoostActivity, value, unit));
    }
}
