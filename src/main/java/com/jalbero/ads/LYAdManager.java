/*
 * Keeps the app, device and user identifiers used for ads and decides whether a TTAdManager
 * exists. init and onAdSlotConfigUpdated read tt_appid from LYConfigUtils and create a manager
 * only when it is non-empty, setting null otherwise. Callers of getTTAdManager must handle null.
 * setUserInfo stores the user id as accountId and the token as loginKey.
 */
package com.jalbero.ads;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.jalbero.base.utils.LYConfigUtils;

/**
 * 广告管理：应用信息、用户信息与头条广告管理器
 */
public class LYAdManager {

    public Context context;
    public String appId;
    public String oaid;
    /** 闪乎激励视频的 appKey 与渠道 */
    public String appKey;
    public String channelId;
    /** 金币任务的账号与登录 key（DownloadAdView 以此下发），由 setUserInfo 写入 */
    public String accountId;
    public String loginKey;

    public TTAdManager ttAdManager;

    public LYAdManager(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * 用上次保存的广告平台账号启动广告
     */
    public void init() {
        onAdSlotConfigUpdated();
    }

    /**
     * 广告位配置更新后，按头条账号（tt_appid）启动头条广告；没有账号时头条广告位按加载失败处理
     */
    public void onAdSlotConfigUpdated() {
        String ttAppId = LYConfigUtils.getString(context, "tt_appid");
        // A new manager is built on every call and replaces the previous one.
        ttAdManager = TextUtils.isEmpty(ttAppId) ? null : new TTAdManager();
    }

    public TTAdManager getTTAdManager() {
        return ttAdManager;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setUserInfo(String userId, String token) {
        this.accountId = userId;
        this.loginKey = token;
    }
}
