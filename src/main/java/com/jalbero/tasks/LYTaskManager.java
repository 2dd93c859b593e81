/*
 * Holds the process-wide task SDK state in one static instance. init builds it once, which saves
 * appId and channel to config storage and starts the ad manager and file helper. Every init call
 * then resets webTime and starts a network time request. The static setters and getWebTime
 * dereference instance directly, so init must run first; addChargeCoin checks for a null instance
 * and reports it through its callback. getAppId and getChannel fall back to stored config when
 * their fields are empty.
 */
package com.jalbero.tasks;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.LruCache;

import com.jalbero.ads.LYAdManagerFactory;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYLog;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.base.utils.LYRxJavaUtil;
import com.jalbero.tasks.impl.OnSucceedListener;
import com.jalbero.tasks.model.LYTaskInfo;
import com.jalbero.tasks.model.LYUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import calmevex.files.FileFinder;
import calmevex.dialog.TaskSucceedDialog;
import calmevex.g0.NetworkTimeListener;
import calmevex.task.TaskCommitter;
import calmevex.util.AppUtils;

public final class LYTaskManager {
    public static LYTaskManager instance;

    public Context context;
    public FileFinder sdkHelper;
    /**
     * Both names refer to the same FileFinder as sdkHelper, assigned at the end of the
     * constructor.
     */
    public FileFinder junkConfig, cleanConfig;
    public String appId;
    public String channel;

    public String debugTag;
    /**
     * Reset to 0 on every init call, including calls that reuse an existing instance.
     */
    public long webTime;

    public String wxAppId;
    public String wxAppSecret;

    public LYUserInfo userInfo;

    /**
     * Keyed by task type; LYCpdTaskActivity reads the task_app_download entry and compares its
     * count with max before committing.
     */
    public HashMap<Integer, LYTaskInfo> dailyTasks;
    public HashMap<Integer, LYTaskInfo> noviceTasks;
    public List<LYTaskInfo> taskList;

    public LruCache<String, Typeface> typefaceCache;

    public LYTaskManager(Context context, String appId, String channel) {
        this.userInfo = new LYUserInfo();
        this.dailyTasks = new HashMap<>();
        this.noviceTasks = new HashMap<>();
        this.taskList = new ArrayList<>();
        // Holds at most 6 typefaces and evicts the least recently used one when a seventh is
        // added.
        this.typefaceCache = new LruCache<>(6);

        this.channel = "sdk";

        this.context = context;
        this.channel = channel;
        this.appId = appId;
        // Persisting these lets getAppId and getChannel recover the values if the fields are later
        // empty.
        LYConfigUtils.setString(context, "channel", channel);
        LYConfigUtils.setString(context, "appId", appId);
        LYAdManagerFactory.getInstance(context, appId, LYLog.EnableLog).init();
        sdkHelper = FileFinder.getInstance(context);
        junkConfig = cleanConfig = sdkHelper;
    }

    public static synchronized void init(Context context, String appId, String channel) {
        // Only the first call constructs, so later calls keep the first context, appId and channel
        // but still reset webTime and restart the time request.
        if (instance == null) instance = new LYTaskManager(context, appId, channel);
        instance.webTime = 0L;
        LYRxJavaUtil.run(new NetworkTimeListener(null));
    }

    public static void setDebug(boolean debug) {
        LYLog.EnableLog = debug;
    }

    public static void setWXAppInfo(String wxAppId, String wxAppSecret) {
        // Requires init to have run, because instance is dereferenced without a null check.
        instance.wxAppId = wxAppId;
        instance.wxAppSecret = wxAppSecret;
    }

    public static void setOAID(String oaid) {
        LYConfigUtils.setString(instance.context, "oaid", oaid);
        LYAdManagerFactory.getLYAdManager().setOaid(oaid);
    }

    public String getAppId() {
        if (TextUtils.isEmpty(appId)) {
            appId = LYConfigUtils.getString(context, "appId");
        }
        return appId;
    }

    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            // Falls back to "sdk" when nothing was stored under "channel".
            channel = LYConfigUtils.getString(context, "channel", "sdk");
        }
        return channel;
    }

    public static long getWebTime() {
        return instance.webTime;
    }

    public LYUserInfo getUserInfo() {
        if (userInfo == null) {
            // Lazily replaces a null user with an empty one, so callers never receive null.
            userInfo = new LYUserInfo();
        }
        return userInfo;
    }

    public static void addChargeCoin(OnSucceedListener callback, int coin) {
        if (instance == null) {
            if (callback != null) {
                callback.onError("SDK 未初始化");
            }
            return;
        }
        if (!instance.getUserInfo().isLogin) {
            if (callback != null) {
                callback.onError("未登录");
            }
            return;
        }
        // Current millis plus user_id, MD5-hashed, so calls made in different milliseconds produce
        // different task keys.
        String taskKey = "charge_" + System.currentTimeMillis() + instance.getUserInfo().user_id;
        taskKey = LYMd5.md5(taskKey);
        new TaskCommitter(instance.context).commitTask(LYTaskInfo.task_charge, taskKey, coin, new TaskCommitter.CommitCallback() {
            @Override
            public void onReward(int taskType, int coin) {
                // Shows the coin value handed back to onReward, not the coin argument of
                // addChargeCoin.
                TaskSucceedDialog.showSucceed(instance.context, coin);
                if (callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onFailure(int taskType, String error) {
                // A failure is both toasted and passed to the callback.
                AppUtils.showToast(instance.context, error);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }
}
