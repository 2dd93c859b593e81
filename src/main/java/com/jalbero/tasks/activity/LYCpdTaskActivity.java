/*
 * Runs an app-download trial task. initViewAndEvent reads the unlockTask flag and coin reward from
 * the intent, shows a loading dialog and loads a download ad. messageHandler then either closes
 * the page (what 1) or binds the DalriRiaCpdInfo to the views (what 2). downloadReceiver follows
 * download and install broadcasts for that package, updating cpdInfo.status and the button;
 * install success commits the ad task and sets taskStarted. onPause then stamps taskStartTime, and
 * onResume, once 10 seconds have passed, either unlocks the withdrawal privilege or commits a
 * daily download task.
 */
package com.jalbero.tasks.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbero.ads.view.DownloadAdView;
import com.jalbero.base.utils.LYAesUtils;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.base.utils.LYImageLoader;
import com.jalbero.base.utils.LYLog;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragmentActivity;
import com.jalbero.tasks.model.LYTaskInfo;
import com.jalbero.tasks.utils.LYAdConfigUtils;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.dalriria.model.DalriRiaCpdInfo;

import calmevex.task.TaskCommitter;
import calmevex.util.AppUtils;
import calmevex.withdraw.DownloadAdListener;
import calmevex.withdraw.DownloadCommitCallback;
import calmevex.withdraw.WithdrawalsCallback;
import calmevex.withdrawal.WithdrawalsExtraRequest;

public class LYCpdTaskActivity extends LYBaseFragmentActivity {
    /**
     * Read from the "unlockTask" extra; it switches the page from a coin reward to unlocking the
     * withdrawal privilege.
     */
    public boolean isUnlockTask = false;

    public NativeAdContainer adContainer;
    public ImageView iconView;
    public TextView nameView;
    public TextView rewardView;
    public TextView rewardUnitView;
    public TextView downloadButton;
    public ViewGroup adView;
    public TextView tipsView;

    public DalriRiaCpdInfo cpdInfo;
    public int coinReward;
    /**
     * Once true, onResume skips all reward handling; only the local first-unlock branch sets it.
     */
    public boolean unlockGranted;
    public boolean taskStarted;
    /**
     * 0 means the user has not left the page since install succeeded; otherwise it holds the
     * millis of the first onPause after that.
     */
    public long taskStartTime;
    public ProgressDialog progressDialog;
    public DownloadAdView downloadAdView;

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch also checks cpdInfo, so broadcasts that arrive before the ad is bound
            // are ignored.
            if (intent == null) return;
            String action = intent.getAction();
            if (action != null) {
                LYLog.i(className, "clickListenerReceiver action: " + action);
            }
            if ("APP_DOWNLOAD_START".equals(action)) {
                String packageName = intent.getStringExtra("packageName");
                if (cpdInfo != null && packageName.equals(cpdInfo.packageName)) {
                    // Status codes read by updateButton: -1 failed, 1 downloading, 2 downloaded, 3
                    // installing, 4 installed.
                    cpdInfo.status = 1;
                    cpdInfo.downloadProgress = 0;
                    updateButton();
                }
            } else if ("APP_DOWNLOAD_FAIL".equals(action)) {
                String packageName = intent.getStringExtra("packageName");
                if (cpdInfo != null && packageName.equals(cpdInfo.packageName)) {
                    cpdInfo.status = -1;
                    cpdInfo.downloadProgress = 0;
                    updateButton();
                }
            } else if ("APP_DOWNLOAD_SUCCEED".equals(action)) {
                String packageName = intent.getStringExtra("packageName");
                if (cpdInfo != null && packageName.equals(cpdInfo.packageName)) {
                    cpdInfo.status = 2;
                    cpdInfo.downloadProgress = 0;
                    updateButton();
                }
            } else if ("APP_DOWNLOAD_PROGRESS".equals(action)) {
                String packageName = intent.getStringExtra("packageName");
                // Progress defaults to 0 when the extra is absent, which updateButton shows as the
                // plain downloading label.
                int progress = intent.getIntExtra("progress", 0);
                if (cpdInfo != null && packageName.equals(cpdInfo.packageName)) {
                    cpdInfo.status = 1;
                    cpdInfo.downloadProgress = progress;
                    updateButton();
                }
            } else if ("APP_INSTALL_START".equals(action)) {
                String packageName = intent.getStringExtra("packageName");
                if (cpdInfo != null && packageName.equals(cpdInfo.packageName)) {
                    cpdInfo.status = 3;
                    cpdInfo.downloadProgress = 0;
                    updateButton();
                }
            } else if ("APP_INSTALL_SUCCEED".equals(action)) {
                String packageName = intent.getStringExtra("packageName");
                if (cpdInfo != null && packageName.equals(cpdInfo.packageName)) {
                    cpdInfo.status = 4;
                    cpdInfo.downloadProgress = 0;
                    updateButton();
                    downloadAdView.commitTask(cpdInfo);
                    taskStarted = true;
                    // Resetting to 0 makes the next onPause, when the user leaves to run the app,
                    // start the trial timer.
                    taskStartTime = 0;
                }
            }
        }
    };

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading dialog is dismissed for every message, whatever its what value.
            if (progressDialog != null) progressDialog.dismiss();
            switch (msg.what) {
                case 1:
                    AppUtils.showToast(context, "当前没有任务，请稍候再试");
                    finish();
                    break;
                case 2:
                    cpdInfo = (DalriRiaCpdInfo) msg.obj;
                    LYLog.d(className, "initAdUI: " + cpdInfo.packageName);
                    LYImageLoader.with(activity).load(cpdInfo.icon).setRoundedCorners(LYDeviceUtils.dip2px(context, 10.0F)).into(iconView);
                    nameView.setText(cpdInfo.title);
                    // In unlock mode the reward text stays blank, as set in initViewAndEvent.
                    if (!isUnlockTask) rewardView.setText("+" + coinReward);
                    downloadAdView.registerViewForInteraction(cpdInfo, adContainer, adView);
                    updateButton();
                    break;
            }
        }
    };

    @Override
    public void initViewAndEvent() {
        isUnlockTask = getIntent().getBooleanExtra("unlockTask", false);
        coinReward = getIntent().getIntExtra("coin", 0);
        adContainer = findViewById(R.id.native_ad_container);
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        rewardView = findViewById(R.id.tv_reward);
        rewardUnitView = findViewById(R.id.tv_reward_unit);
        downloadButton = findViewById(R.id.btn_download);
        adView = findViewById(R.id.ad_view);
        tipsView = findViewById(R.id.tv_tips);

        if (isUnlockTask) {
            rewardView.setText("");
            rewardUnitView.setText("");
            tipsView.setText("点击上方按钮\n下载安装APP并打开试玩1分钟\n即可解锁0.3元提现特权");
        }

        // Created only once here; the submission path in onResume later replaces it with a new
        // dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中，请稍候");
            progressDialog.show();
        }

        // The ad id comes from the "cpd" entry of the ad config.
        downloadAdView = new DownloadAdView(context, LYAdConfigUtils.getAdId(context, "cpd"), new DownloadAdListener(this));
        downloadAdView.loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_cpd_task);
        AppUtils.setupTitleBar(activity, "应用试玩", true, false);
        setStatusBarColor(context.getResources().getColor(R.color.red));
        setNavBarColor(context.getResources().getColor(R.color.white));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("APP_DOWNLOAD_START");
        intentFilter.addAction("APP_DOWNLOAD_FAIL");
        intentFilter.addAction("APP_DOWNLOAD_SUCCEED");
        intentFilter.addAction("APP_DOWNLOAD_PROGRESS");
        intentFilter.addAction("APP_INSTALL_START");
        intentFilter.addAction("APP_INSTALL_SUCCEED");
        // From TIRAMISU a receiver can carry an export flag; RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws, so the call is wrapped to keep
        // onDestroy from crashing.
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs cpdInfo to be set. A status outside -1 to 4 leaves the text unchanged, and only status
     * 1 disables the button so a download can't be started twice.
     */
    public final void updateButton() {
        downloadButton.setEnabled(true);
        if (cpdInfo.status == -1) {
            downloadButton.setText("立即下载");
        } else if (cpdInfo.status == 2) {
            downloadButton.setText("点击安装");
        } else if (cpdInfo.status == 4) {
            downloadButton.setText("点击运行");
        } else if (cpdInfo.status == 3) {
            downloadButton.setText("安装中");
        } else if (cpdInfo.status == 1) {
            if (cpdInfo.downloadProgress > 0) {
                // For example, progress 45 shows "45%", while 0 shows the downloading label.
                downloadButton.setText(cpdInfo.downloadProgress + "%");
            } else {
                downloadButton.setText("下载中");
            }
            downloadButton.setEnabled(false);
        }
    }

    public boolean exitPending = false;
    public long lastBackPressTime = 0;

    // A second back press within 3 seconds leaves the page
    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // Trace: the first press sets exitPending and the time; a press 2 seconds later finishes,
        // while one 4 seconds later only restarts the 3-second window.
        if (!exitPending || (current - lastBackPressTime) >= 3000) {
            lastBackPressTime = current;
            AppUtils.showToast(this, "再按一次退出下载任务页面");
            exitPending = true;
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (taskStarted) {
            // 0 means onPause has not run since install, so the user is prompted to tap the run
            // button first.
            if (taskStartTime == 0) {
                AppUtils.showToast(activity, "点击下方的\"点击运行\"按钮，体验应用30秒钟返回即可获得奖励");
            } else if (System.currentTimeMillis() - taskStartTime < 10000) {
                // The installed app has to be used for at least 10 seconds before a reward is given
                AppUtils.showToast(activity, "体验时间过短，无法获得奖励，请继续体验");
            } else if (!unlockGranted) {
                if (isUnlockTask) {
                    // Users who have not withdrawn get the unlock stored locally as an
                    // AES-encrypted marker under an MD5 key built from user_id, and RESULT_OK
                    // informs the caller.
                    if (!LYTaskManager.instance.getUserInfo().isWithdrawals) {
                        LYConfigUtils.setString(context, LYMd5.md5("first_unlock_" + LYTaskManager.instance.getUserInfo().user_id), LYAesUtils.encrypt("unlock"));
                        setResult(RESULT_OK);
                        AppUtils.showToast(activity, "提现特权已解锁");
                        unlockGranted = true;
                    } else {
                        // Users who have already withdrawn need a server request instead, and
                        // WithdrawalsCallback receives its result along with this activity.
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("提交中，请稍候");
                        progressDialog.show();
                        WithdrawalsExtraRequest.WithdrawalsExtraRequestImpl impl = new WithdrawalsExtraRequest.WithdrawalsExtraRequestImpl(context);
                        impl.token = LYTaskManager.instance.getUserInfo().token;
                        new WithdrawalsExtraRequest(impl.context, impl).request(new WithdrawalsCallback(this));
                    }
                } else {
                    String packageName = cpdInfo.packageName;
                    // An empty package name, or the literal "null", is replaced by the current
                    // millis so the task key can still be built.
                    if (TextUtils.isEmpty(packageName) || "null".equals(packageName)) {
                        packageName = String.valueOf(System.currentTimeMillis());
                    }
                    LYTaskInfo taskInfo = LYTaskManager.instance.dailyTasks.get(LYTaskInfo.task_app_download);
                    // A missing daily record counts as a used-up quota; for example, count 5 with
                    // max 5 stops here.
                    if (taskInfo == null || taskInfo.count >= taskInfo.max) {
                        AppUtils.showToast(context, "今日试玩次数已用完");
                        return;
                    }
                    // Package name plus user_id, MD5-hashed, so the same app gives the same key
                    // for the same user.
                    String taskKey = "app_download_" + packageName + LYTaskManager.instance.getUserInfo().user_id;
                    taskKey = LYMd5.md5(taskKey);
                    // Passes 0 as the coin, unlike addChargeCoin, which passes its requested
                    // amount.
                    new TaskCommitter(context).commitTask(LYTaskInfo.task_app_download, taskKey, 0, new DownloadCommitCallback(this));
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the first pause after install sets the start time, so leaving at t and returning at
        // t plus 12 seconds passes the 10-second check in onResume.
        if (taskStarted && taskStartTime == 0) taskStartTime = System.currentTimeMillis();
    }

}
