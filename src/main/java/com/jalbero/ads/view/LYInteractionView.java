/*
 * Loads an interstitial ad for one ad position from toutiao or gdt and shows it when the caller
 * calls show(). loadAd resets failedIds and both ad fields, asks AdSlotConfig for the sources,
 * picks one by weight and starts that network's load. A failure of the chosen source goes to
 * handleLoadFailure, which records its id and tries a uniformly chosen remaining source. A
 * successful load stores the ad and calls onADLoad; show() then renders and displays the toutiao
 * ad or shows the gdt one. Nothing here shows the ad without a call to show().
 */
package com.jalbero.ads.view;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jalbero.ads.LYAdManagerFactory;
import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.base.utils.LYLog;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import melralio.config.AdSlotConfig;
import melralio.model.AdSource;

/**
 * 广告弹窗
 */
public final class LYInteractionView {

    /**
     * Ad position id used for every slot lookup.
     */
    public String adId;
    public Activity activity;
    public OnInteractionListener listener;
    /**
     * Assigned when a gdt load starts and set back to null when that load reports no ad.
     */
    public UnifiedInterstitialAD gdtAd;
    /**
     * Only set from a successful toutiao load; show() checks it before gdtAd.
     */
    public TTNativeExpressAd touTiaoAd;
    public String logTag = LYInteractionView.class.getSimpleName();
    /**
     * Ids that failed during the current load, passed to getSlotsExcluding.
     */
    public List<String> failedIds = new ArrayList<>();

    /**
     * Only stores its arguments; loading starts with loadAd.
     */
    public LYInteractionView(Activity activity, String id, OnInteractionListener listener) {
        this.adId = id;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 广告拉取
     */
    public void loadAd() {
        // A null activity fails synchronously, before the reset and the slot request.
        if (activity == null) {
            if (listener != null) {
                listener.onAdFailed("activity is null");
            }
            return;
        }
        // A new load starts with no failed ids and no ad from an earlier load.
        failedIds.clear();
        touTiaoAd = null;
        gdtAd = null;

        // The source is chosen inside this callback, not in loadAd itself.
        AdSlotConfig.getInstance(activity).requestSlots(adId, new AdSlotConfig.SlotResultListener() {
            @Override
            public void onAdSlotResult(List<AdSource> slots) {
                AdSource adSource = null;
                if (slots != null && slots.size() > 0) {
                    Random random = new Random();
                    // Same pick as the full-screen view: roll 0..99 takes the first source
                    // whose weight is above it. With weights 40 then 100, the first source is taken
                    // 40% of the time.
                    int roll = random.nextInt(100);
                    LYLog.d(logTag,"random: "+roll);
                    for (AdSource source : slots) {
                        // A weight of 0 or less is never selected, and one of 100 or more is
                        // always selected when reached.
                        if (roll < source.weight) {
                            adSource = source;
                            break;
                        }
                    }
                }
                if (adSource == null) {
                    LYLog.d(logTag, "loadFail: 未找到广告位");
                    if (listener != null) {
                        listener.onAdFailed("未找到广告位");
                    }
                } else {
                    LYLog.d(logTag, "platform=" + adSource.platform + "|id=" + adSource.id);

                    // Only toutiao and gdt are handled here; any other platform, dalriria
                    // included, goes to the failure path.
                    if ("toutiao".equals(adSource.platform)) {
                        // 加载头条
                        loadTouTiaoExpressAd(adSource.id);
                    } else if ("gdt".equals(adSource.platform)) {
                        // 加载广点通
                        loadGdtAd(adSource.id);
                    } else {
                        // Routing an unknown platform through handleLoadFailure lets another
                        // source be tried.
                        handleLoadFailure(adSource.platform, adSource.id, "未支持的广告位");
                    }
                }
            }
        });
    }

    /**
     * 广告拉取失败的统一处理
     *
     * @param platform
     * @param id
     * @param error
     */
    public final void handleLoadFailure(String platform, String id, String error){
        LYLog.d(logTag, "loadFail: page="+adId+ "|platform=" + platform + "|id=" + id + "|error=" + error);
        // Once the activity has finished, nothing is retried and the listener is not told.
        if (!LYDeviceUtils.isActivityFinished(activity)) {
            // failedIds starts empty at each load.
            failedIds.add(id);
            // Looks up the rest of adId's sources, passing along every id that has failed.
            List<AdSource> slots = AdSlotConfig.getInstance(activity).getSlotsExcluding(adId, failedIds);
            if (slots != null && slots.size() > 0) {
                Random random = new Random();
                // The fallback pick is uniform over the remaining sources and ignores weight.
                int index = random.nextInt(slots.size());
                // With two sources left, index is 0 or 1, each with equal chance.
                AdSource source = slots.get(index);
                if (source != null) {
                    if("toutiao".equals(source.platform)){
                        // 加载头条
                        loadTouTiaoExpressAd(source.id);
                    }else if("gdt".equals(source.platform)){
                        // 加载广点通
                        loadGdtAd(source.id);
                    } else {
                        // Recursing records the unknown source's id too, so each pass excludes one
                        // more id.
                        handleLoadFailure(source.platform, source.id, "未支持的广告位");
                    }
                    // Returns so no final failure is reported while a fallback load is pending.
                    return;
                }
            }
            // Reached when no source remains or the picked entry is null.
            LYLog.v(logTag, "onAdFailed");
            if (listener != null) {
                listener.onAdFailed("没有合适的广告位了");
            }
        } else {
            LYLog.v(logTag, "activity distroy");
        }
    }

    /**
     * 加载广点通广告
     *
     * @param slotId 广点通广告位id
     */
    public final void loadGdtAd(final String slotId) {
        LYLog.d(logTag, "loadGdt id: " +slotId);
        // A new gdtAd replaces any earlier one before the result is known.
        gdtAd = new UnifiedInterstitialAD(activity, slotId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Receiving the ad only notifies the listener; display waits for the caller's
                // show().
                if (listener != null) {
                    listener.onADLoad();
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {
                // Cleared so show() will not use the gdt object whose load failed.
                gdtAd = null;
                handleLoadFailure("gdt", slotId, adError.getErrorCode() + "_" + adError.getErrorMsg());
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onADClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                // A gdt close maps to onAdDismissed, the same callback the toutiao dismiss uses.
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
        // loadAD here pairs with gdtAd.show(activity) in show().
        gdtAd.loadAD();
    }

    /**
     * 加载头条广告
     *
     * @param slotId 头条广告位id
     */
    public final void loadTouTiaoExpressAd(final String slotId){
        LYLog.d(logTag, "loadTouTiaoExpress id: " +slotId);
        // 获取广告管理器
        TTAdManager ttAdManager = LYAdManagerFactory.getLYAdManager().getTTAdManager();
        // A missing manager counts as a toutiao failure and starts the fallback.
        if (ttAdManager == null) {
            handleLoadFailure("toutiao", slotId, "广告插件加载失败");
            return;
        }
        TTAdNative adNative = ttAdManager.createAdNative(activity);

        // One ad is requested, with a 320x320 express view and 600x320 images.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(320, 320) //期望模板广告view的size
                .setImageAcceptedSize(600, 320)
                .build();

        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                handleLoadFailure("toutiao", slotId, code + "_" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list counts as a failure, the same as onError.
                if(ads != null && ads.size() > 0){
                    LYLog.d(logTag, "loadTouTiaoExpress onNativeExpressAdLoad: "+ ads.size());
                    // Only the first ad is kept, matching the count of 1 requested.
                    touTiaoAd = ads.get(0);
                    if(listener != null){
                        listener.onADLoad();
                    }
                } else {
                    handleLoadFailure("toutiao", slotId, "广告数量为0");
                }
            }
        });
    }

    /**
     * 显示广告，只有加载完成后才可显示
     */
    public void show(){

        if(touTiaoAd != null){
            // The toutiao ad must render first; it is only displayed from onRenderSuccess.
            // onRenderFail reaches the listener as a failure.
            touTiaoAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdDismiss() {
                    if(listener != null){
                        listener.onAdDismissed();
                    }
                }

                @Override
                public void onAdClicked(View view, int type) {
                    if(listener != null){
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    if(listener != null){
                        listener.onAdShow();
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if(listener != null){
                        listener.onAdFailed(code + "_" + msg);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    touTiaoAd.showInteractionExpressAd(activity);
                }
            });
            touTiaoAd.render();

        } else if(gdtAd != null){
            // A failed gdt load nulls gdtAd and a failed toutiao load never sets touTiaoAd, so
            // after loadAd's reset the ad from a failed source is not shown here.
            gdtAd.show(activity);
        } else {
            // Neither ad is set, so a failure is reported instead.
            if(listener != null){
                listener.onAdFailed("播放失败");
            }
        }
    }

    /**
     * 监听广告的回调
     *
     */
    public interface OnInteractionListener {

        /**
         * Fires once an ad is stored; the caller then decides when to call show().
         */
        void onADLoad();

        void onAdShow();

        void onAdClicked();

        /**
         * 广告关闭时调用
         */
        void onAdDismissed();

        /**
         * 广告拉取失败
         *
         * @param error
         */
        void onAdFailed(String error);
    }
}
