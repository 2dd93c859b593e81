/*
 * Loads a full-screen video ad for one ad position and shows it, either as soon as it loads or
 * when the caller calls show(). loadAd asks AdSlotConfig for the position's sources, picks one by
 * weight and passes its id to the toutiao, gdt or dalriria loader. Every failure of a chosen
 * source goes through handleLoadFailure, which records the failed id and tries a uniformly chosen
 * remaining source. This repeats until none is left or the activity has finished. Each loader
 * keeps its ad in its own field, and show() plays the first field that is set. All events go to
 * the optional OnFullVideoListener, which is null-checked at each call.
 */
package com.jalbero.ads.view;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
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
import melralio.dalriria.DalririaAd;
import melralio.dalriria.DalririaAdLoader;

/**
 * Loads one full-screen video ad for adId from toutiao, gdt or dalriria, picked by the configured
 * weight. When a source fails, another source for the same adId is tried, excluding every id that
 * has already failed.
 */
public final class LYFullVideoView {
    /**
     * The ad position id passed to every AdSlotConfig lookup; ids of individual failed sources are
     * kept separately in failedIds.
     */
    public String adId;
    /**
     * Used for slot requests, each network's load and show calls, and the finished check in
     * handleLoadFailure; if it is null, loadAd stops before any request.
     */
    public Activity activity;
    /**
     * May be null; every call on it in this class is guarded.
     */
    public OnFullVideoListener listener;

    public String logTag = LYFullVideoView.class.getSimpleName();

    /**
     * Ids of sources that failed for this instance, passed to getSlotsExcluding so the fallback
     * lookup leaves them out; add does not check for duplicates.
     */
    public List<String> failedIds = new ArrayList<>();

    /**
     * Set only when a toutiao load returns a non-null ad; show() checks it before gdtAd and
     * dalririaAd.
     */
    public TTFullScreenVideoAd touTiaoAd;
    /**
     * Assigned as soon as a gdt load starts, before its result is known.
     */
    public UnifiedInterstitialAD gdtAd;
    /**
     * Assigned right after the dalriria ad is built, also before its load finishes.
     */
    public DalririaAd dalririaAd;

    /**
     * Written by loadAd and read by each network's load callback to decide whether show() runs as
     * soon as the ad arrives.
     */
    public boolean autoShow;
    /**
     * Only stores its arguments; nothing loads until load or loadAd is called.
     */
    public LYFullVideoView(Activity activity, String id, OnFullVideoListener listener) {
        this.adId = id;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 加载全屏视频广告，加载成功后直接显示
     *
     * @param activity
     * @param id 广告位id
     */
    public static void loadAndShowAd(Activity activity, String id) {
        // With a null listener, failures and events are only logged.
        loadAndShowAd(activity, id, null);
    }

    /**
     * @param activity
     * @param id
     * @param listener 监听程序广告回调状态
     */
    public static void loadAndShowAd(Activity activity, String id, OnFullVideoListener listener) {
        // The caller gets no handle to the new instance, so this path can only show the ad through
        // autoShow.
        new LYFullVideoView(activity, id, listener).loadAd(true);
    }

    /**
     * 加载全屏视频广告
     */
    public void load(){
        // Leaves autoShow false, so the caller must call show() after onADLoad.
        loadAd(false);
    }

    /**
     * @param autoShow 是否广告加载后就直接显示
     */
    public void loadAd(boolean autoShow) {
        this.autoShow = autoShow;
        // A null activity is reported synchronously and no slot request is made.
        if (activity == null) {
            if (listener != null) {
                listener.onAdFailed("activity is null");
            }
            return;
        }
        // The source is chosen inside this callback, not in loadAd itself.
        AdSlotConfig.getInstance(activity).requestSlots(adId, new AdSlotConfig.SlotResultListener() {
            @Override
            public void onAdSlotResult(List<AdSource> slots) {
                AdSource adSource = null;
                if (slots != null && slots.size() > 0) {
                    Random random = new Random();
                    // roll is 0..99, and the first source whose weight is above it wins, so
                    // list order matters. With weights 30 then 100, the first source is taken for
                    // 0..29 (30%) and the second for 30..99.
                    int roll = random.nextInt(100);
                    LYLog.d(logTag,"random: "+roll);
                    for (AdSource source : slots) {
                        // A weight of 0 or less never wins, and a weight of 100 or more wins
                        // whenever it is reached, so every source after it is never picked by this
                        // roll.
                        if (roll < source.weight) {
                            adSource = source;
                            break;
                        }
                    }
                }

                // A null or empty list, or no weight above roll, fails straight to the
                // listener. In that case no fallback runs and failedIds is not touched.
                if (adSource == null) {
                    LYLog.d(logTag, "loadFail: 未找到广告位");
                    if (listener != null) {
                        listener.onAdFailed("未找到广告位");
                    }
                } else {
                    LYLog.d(logTag, "platform=" + adSource.platform + "|id=" + adSource.id);
                    // Comparing from the string constant means a null platform falls to the else
                    // branch instead of throwing.
                    if ("toutiao".equals(adSource.platform)) {
                        // 加载头条
                        loadTouTiaoAd(adSource.id);
                    } else if ("gdt".equals(adSource.platform)) {
                        // 加载广点通
                        loadGdtAd(adSource.id);
                    } else if ("dalriria".equals(adSource.platform)) {
                        // 加载山呼广告
                        loadDalririaAd(adSource.id);
                    } else {
                        // An unknown platform counts as a load failure, so its id is recorded and
                        // the fallback takes over.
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
        // Every failure of a chosen source ends here: missing ad manager, network error, empty
        // result or unknown platform.
        LYLog.d(logTag, "loadFail: adId=" + adId + "|platform=" + platform + "|id=" +id +"|error=" + error);
        // Once the activity has finished, the failure is only logged: no fallback runs and the
        // listener is not told.
        if (!LYDeviceUtils.isActivityFinished(activity)) {
            // Recorded before the lookup so the source that just failed is passed in the exclusion
            // list.
            failedIds.add(id);
            // Asks the config again for the same adId, passing every id that has failed so far.
            List<AdSource> slots = AdSlotConfig.getInstance(activity).getSlotsExcluding(adId, failedIds);
            if (slots != null && slots.size() > 0) {
                Random random = new Random();
                // The fallback draws uniformly from the remaining sources; weight plays no part
                // here.
                int index = random.nextInt(slots.size());
                AdSource source = slots.get(index);
                // A null entry is not retried; control falls through to the final failure report.
                if (source != null) {
                    if("toutiao".equals(source.platform)){
                        // 加载头条
                        loadTouTiaoAd(source.id);
                    }else if("gdt".equals(source.platform)){
                        // 加载广点通
                        loadGdtAd(source.id);
                    } else if("dalriria".equals(source.platform)){
                        // 加载山呼广告
                        loadDalririaAd(source.id);
                    } else {
                        // An unknown platform recurses with its own id, so each pass adds one more
                        // id to failedIds before the next lookup.
                        handleLoadFailure(source.platform, source.id, "未支持的广告位");
                    }
                    // Returning here keeps the final failure from being reported while a fallback
                    // load is still pending.
                    return;
                }
            }
            // Reached only when no source remains or the picked entry is null.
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
    private void loadGdtAd(final String slotId) {
        // Each call replaces gdtAd with a new object before any result arrives.
        gdtAd = new UnifiedInterstitialAD(activity, slotId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                LYLog.d(logTag, "loadGdt onADReceive");
                if (listener != null) {
                    listener.onADLoad();
                }
                // With autoShow the ad is shown as soon as it is received; otherwise the caller's
                // show() does it.
                if (autoShow) {
                    show();
                }
            }

            @Override
            public void onVideoCached() {
                LYLog.d(logTag, "loadGdt onVideoCached");
            }

            @Override
            public void onNoAD(AdError adError) {
                LYLog.d(logTag, "loadGdt onNoAD");
                // Code and message are joined with an underscore, so code 1 with message m is
                // reported as "1_m".
                handleLoadFailure("gdt", slotId, adError.getErrorCode() + "_" + adError.getErrorMsg());
            }

            @Override
            public void onADOpened() {
                LYLog.d(logTag, "loadGdt onADOpened");
            }

            @Override
            public void onADExposure() {
                LYLog.d(logTag, "showFullVideoAd onADExposure");
                if(listener != null){
                    listener.onAdShow();
                }
            }

            @Override
            public void onADClicked() {
                LYLog.d(logTag, "loadGdt onADClicked");
                if(listener != null){
                    listener.onAdClicked();
                }
            }

            @Override
            public void onADLeftApplication() {
                LYLog.d(logTag, "loadGdt onADLeftApplication");
                if(listener != null){
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onADClosed() {
                LYLog.d(logTag, "loadGdt onADClosed");
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        // Requests the full-screen variant; show() later plays it with showFullScreenAD.
        gdtAd.loadFullScreenAD();
    }

    /**
     * 加载头条广告
     *
     * @param slotId 头条广告位id
     */
    public final void loadTouTiaoAd(final String slotId){
        LYLog.d(logTag, "loadTouTiao id: " +slotId);
        // 获取广告管理器
        TTAdManager ttAdManager = LYAdManagerFactory.getLYAdManager().getTTAdManager();
        // Without a manager the toutiao source is treated as failed and the fallback runs.
        if (ttAdManager == null) {
            handleLoadFailure("toutiao", slotId, "广告插件加载失败");
            return;
        }
        TTAdNative adNative = ttAdManager.createAdNative(activity);
        // Requests deep-link support, a 500x500 express view and 1080x1920 images for this slot
        // id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();
        // The result arrives in the callbacks below; onError goes straight to handleLoadFailure.
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                handleLoadFailure("toutiao", slotId, code + "_" + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LYLog.d(logTag, "loadTouTiao onFullScreenVideoAdLoad");

                // A null ad is handled as a failure rather than passed to the listener.
                if (ad != null) {

                    // Stored before onADLoad, so a show() called from the listener or from
                    // autoShow finds it.
                    touTiaoAd = ad;
                    if (listener != null) {
                        listener.onADLoad();
                    }
                    if (autoShow) {
                        show();
                    }
                } else {
                    handleLoadFailure("toutiao", slotId, "广告数量为0");

                }
            }

            @Override
            public void onFullScreenVideoCached() {
                LYLog.d(logTag, "loadTouTiao onFullScreenVideoCached");
            }
        });
    }

    /**
     * 加载山呼广告
     *
     * @param slotId
     */
    public final void loadDalririaAd(final String slotId) {
        // The dalriria ad reports load, show, click, close and completion through this listener;
        // onNoAD goes to the fallback.
        DalririaAd ad = new DalririaAd(activity, slotId, new DalririaAd.Listener() {
            @Override
            public void onADClicked() {
                LYLog.d(logTag, "loadDalririaAd onADClicked");
                if(listener != null){
                    listener.onAdClicked();
                }
            }

            @Override
            public void onADClosed() {
                LYLog.d(logTag, "loadDalririaAd onADClosed");
                if(listener != null){
                    listener.onAdClose();
                }
            }

            @Override
            public void onNoAD(int errorCode, String message) {
                LYLog.d(logTag, "loadDalririaAd onNoAD");
                handleLoadFailure("dalriria", slotId, errorCode + "_" + message);
            }

            @Override
            public void onAdLoad() {
                LYLog.d(logTag, "loadDalririaAd onAdLoad");
                if (listener != null) {
                    listener.onADLoad();
                }
                if (autoShow) {
                    show();
                }
            }

            @Override
            public void onAdShow() {
                LYLog.d(logTag, "loadDalririaAd onAdShow");
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onVideoComplete() {
                LYLog.d(logTag, "loadDalririaAd onVideoComplete");
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }
        });
        // Kept so show() can reach dalririaAd.videoAd.
        dalririaAd = ad;
        // 重新发送延迟5秒的消息，然后在子线程中加载
        ad.handler.removeMessages(0);
        // The removeMessages(0) call just above drops any earlier pending message with what 0 on
        // this handler, so only one 5000 ms message stays queued.
        ad.handler.sendEmptyMessageDelayed(0, 5000L);
        // Loading runs on a new thread with the ad's DalririaAdLoader; loadDalririaAd returns
        // without waiting for it.
        new Thread(new DalririaAdLoader(ad)).start();
    }

    /**
     * 显示广告，只有加载完成后才可显示
     */
    public void show(){

        // show() uses the first loaded ad in this order: toutiao, gdt, dalriria.
        if (touTiaoAd != null) {
            // The interaction listener is attached before showFullScreenVideoAd so show, click,
            // close and completion events reach OnFullVideoListener; skips are only logged.
            touTiaoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                @Override
                public void onAdShow() {
                    LYLog.d(logTag, "showTTFullVideoAd onAdShow");
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    LYLog.d(logTag, "showTTFullVideoAd onAdVideoBarClick");
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    LYLog.d(logTag, "showTTFullVideoAd onAdClose");
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }

                //视频播放完成回调
                @Override
                public void onVideoComplete() {
                    LYLog.d(logTag, "showTTFullVideoAd onVideoComplete");
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    LYLog.d(logTag, "showTTFullVideoAd onSkippedVideo");
                }
            });
            //在获取到广告后展示
            touTiaoAd.showFullScreenVideoAd(activity);
        } else if (gdtAd != null){
            // For gdt, event callbacks were registered when the ad was built in loadGdtAd.
            gdtAd.showFullScreenAD(activity);
        } else if (dalririaAd != null) {
            // Plays through the videoAd held by the dalriria ad; its events arrive through the
            // listener given in loadDalririaAd.
            dalririaAd.videoAd.showAD(activity);
        } else {
            // No ad field is set, so show() reports a failure to the listener instead.
            if(listener != null){
                listener.onAdFailed("播放失败");
            }
        }
    }

    /**
     * Callbacks for one load-and-show cycle; onAdFailed carries a short reason, or code_message
     * for network errors.
     */
    public interface OnFullVideoListener {
        void onADLoad();

        void onAdShow();

        void onAdClicked();

        /**
         * 广告关闭时调用
         */
        void onAdClose();

        /**
         * 视频播完
         */
        void onVideoComplete();

        /**
         * 广告拉取失败
         *
         * @param error
         */
        void onAdFailed(String error);
    }
}
