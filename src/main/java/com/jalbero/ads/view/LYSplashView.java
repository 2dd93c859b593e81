/*
 * Loads one splash ad for the page id adId and reports its lifecycle to OnSplashListener. loadAd
 * asks AdSlotConfig for the page's slots, picks one by a weighted roll, and sends it by platform
 * string to the toutiao, gdt or dalriria loader. Each loader hands the ad the held container and
 * maps that SDK's callbacks onto the listener. Every failure path ends in onLoadFailed, which adds
 * the id to failedIds, picks a random remaining slot and calls the matching loader again. loadAd
 * must run first, because it sets container and clears failedIds, and the loaders read both
 * fields.
 */
package com.jalbero.ads.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.jalbero.ads.LYAdManagerFactory;
import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.base.utils.LYLog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import melralio.config.AdSlotConfig;
import melralio.model.AdSource;
import melralio.dalriria.DalririaSplashAd;
import melralio.dalriria.DalririaSplashLoadTask;

/**
 * 开屏广告，如果广告加载失败，会从剩余广告位中重试，直到广告加载完成、没有可用广告位，或者页面被回收
 */
public final class LYSplashView {

    public String TAG = "LYSplashView";

    public Activity activity;

    public String adId;
    public OnSplashListener listener;

    /**
     * Ids that failed during the current loadAd run; onLoadFailed reads and grows this list for
     * the whole retry chain.
     */
    public List<String> failedIds = new ArrayList<>();

    /**
     * Set by loadAd before its null check; the public loaders read it directly, so calling one
     * before loadAd gives the SDK a null container.
     */
    public ViewGroup container;

    /**
     * Holds the activity, adId and listener for every load and retry. The listener may be null;
     * each callback is guarded.
     */
    public LYSplashView(Activity activity, String adId, OnSplashListener listener) {
        this.activity = activity;
        this.adId = adId;
        this.listener = listener;
    }

    /**
     * Checks container and then activity, each failing straight to onAdFailed with no retry, then
     * starts the asynchronous slot request; the first pick is weighted, while retries in
     * onLoadFailed are not.
     */
    public void loadAd(ViewGroup container) {
        this.container = container;
        if (container == null) {
            if (listener != null) listener.onAdFailed("container is null");
            return;
        }
        if (activity == null) {
            if (listener != null) listener.onAdFailed("activity is null");
            return;
        }
        // Without this, ids that failed in an earlier loadAd call would still be excluded from
        // this call's retries.
        failedIds.clear();
        AdSlotConfig.getInstance(activity).requestSlots(adId, new AdSlotConfig.SlotResultListener() {
            @Override
            public void onAdSlotResult(List<AdSource> slots) {
                AdSource ad = getAdSourceByProbability(slots);
                // A null pick, from an empty list or a roll above every weight, ends the load here
                // without entering the retry chain.
                if (ad == null) {
                    LYLog.d(TAG, "loadFail: 未找到广告位");
                    if (listener != null) listener.onAdFailed("未找到广告位");
                } else {
                    LYLog.d(TAG, ("platform=" + ad.platform + "|id=" + ad.id));
                    if ("toutiao".equals(ad.platform)){
                        loadToutiaoSplash(ad.id);
                    }else if ("gdt".equals(ad.platform)) {
                        loadGdtSplash(ad.id);
                    } else if ("dalriria".equals(ad.platform)) {
                        loadDalririaSplash(ad.id);
                    } else {
                        // An unknown platform enters the retry chain, so its id is excluded and
                        // another slot is tried.
                        onLoadFailed(ad.platform,ad.id,"未支持的广告位");
                    }
                }
            }
        });
    }

    /**
     * 从列表中通过概率值选择广告id
     * @param slots 广告id列表
     * @return 选择出来的广告id
     */
    private AdSource getAdSourceByProbability(List<AdSource> slots){
        // Each weight is compared on its own against a roll from 0 to 99, and the first source in
        // list order with roll < weight wins. Example: weights 30 then 100: roll 10 picks the
        // first, roll 45 skips it (45 < 30 is false) and picks the second. If no weight exceeds
        // the roll, null is returned.
        if (slots != null && slots.size() > 0) {
            int roll = new Random().nextInt(100);// 通过随机数判断用那个广告
            LYLog.d(TAG, "random: " + roll);
            for (AdSource source : slots) {
                if (roll < source.weight) {// 随机数小于权值则用该广告
                    return source;
                }
            }
        }
        return null;
    }

    /**
     * A null TT manager counts as a load failure for this codeId and moves on to the next slot.
     */
    public final void loadToutiaoSplash(final String codeId) {
        TTAdManager ttAdManager = LYAdManagerFactory.getLYAdManager().getTTAdManager();
        if (ttAdManager == null){
            LYLog.d(TAG, "loadTouTiaoSplash onError:广告插件加载失败");
            onLoadFailed("toutiao",codeId,"广告插件加载失败");
            return;
        }
        TTAdNative adNative = ttAdManager.createAdNative(activity);
        // Requests creatives sized for a 1080x1920 portrait screen.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // The 5000 passed after the listener is the load timeout; both onError and onTimeout feed
        // the retry chain.
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                LYLog.d(TAG, "loadTouTiaoSplash onError: " + message);
                onLoadFailed("toutiao",codeId,message);
            }

            @Override
            public void onTimeout() {
                LYLog.d(TAG, "loadTouTiaoSplash onTimeout");
                onLoadFailed("toutiao",codeId,"超时");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                LYLog.d(TAG, "loadTouTiaoSplash onSplashAdLoad");
                // 加载成功
                if (listener != null) listener.onAdLoaded();
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LYLog.d(TAG, "loadTouTiaoSplash onAdClicked");
                        if (listener != null) listener.onAdClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LYLog.d(TAG, "loadTouTiaoSplash onAdShow");
                        if (listener != null) listener.onAdShow();
                    }

                    @Override
                    public void onAdSkip() {
                        LYLog.d(TAG, "loadTouTiaoSplash onAdSkip");
                        // A skip and a natural time-over both report onAdDismissed, so the
                        // listener cannot tell them apart.
                        if (listener != null) listener.onAdDismissed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        LYLog.d(TAG, "loadTouTiaoSplash onAdTimeOver");
                        if (listener != null) listener.onAdDismissed();
                    }
                });

                // The ad becomes visible only once its view is added to the container set in
                // loadAd.
                container.addView(ad.getSplashView());
            }
        }, 5000);
    }

    /**
     * Fetches and shows in one call; this path never calls onAdLoaded, only onAdShow when the ad
     * presents.
     */
    private void loadGdtSplash(final String codeId) {
        SplashAD splashAD = new SplashAD(activity,codeId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                LYLog.d(TAG, "loadGdtSplash onADDismissed");
                if (listener != null) listener.onAdDismissed();
            }

            @Override
            public void onNoAD(AdError error) {
                LYLog.d(TAG, "loadGdtSplash onNoAD: " + error.getErrorMsg());
                onLoadFailed("gdt",codeId,error.getErrorMsg());
            }

            @Override
            public void onADPresent() {
                LYLog.d(TAG, "loadGdtSplash onADPresent");
                if (listener != null) listener.onAdShow();
            }

            @Override
            public void onADClicked() {
                LYLog.d(TAG, "loadGdtSplash onADClicked");
                if (listener != null) listener.onAdClick();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                if (listener != null) listener.onAdTick(millisUntilFinished);
            }

            // Exposure is not forwarded here, unlike the dalriria path, which maps exposure to
            // onAdShow.
            @Override
            public void onADExposure() {

            }
        });
        splashAD.fetchAndShowIn(container);
    }

    public final void loadDalririaSplash(final String codeId) {
        // This path maps present to onAdLoaded and exposure to onAdShow, unlike gdt, where present
        // means onAdShow.
        DalririaSplashAd splash = new DalririaSplashAd(activity, codeId, new DalririaSplashAd.SplashAdListener() {
            @Override
            public void onADClicked() {
                if (listener != null) listener.onAdClick();
            }

            @Override
            public void onADDismissed() {
                if (listener != null) listener.onAdDismissed();
            }

            @Override
            public void onADExposure() {
                if (listener != null) listener.onAdShow();
            }

            @Override
            public void onADPresent() {
                if (listener != null) listener.onAdLoaded();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                if (listener != null) listener.onAdTick(millisUntilFinished);
            }

            @Override
            public void onNoAD(int code, String message) {
                // Code and message are joined with an underscore; code 3 with message "x" is
                // logged as "3_x".
                onLoadFailed("dalriria",codeId,code+"_"+message);
            }
        });
        // Must be set before the load task starts, since the ad object is given the container only
        // through this field.
        splash.container = container;
        // 重新发送 5 秒后的延时消息
        splash.handler.removeMessages(0);
        // Clearing first leaves at most one what=0 message pending on this handler, due 5 s from
        // now.
        splash.handler.sendEmptyMessageDelayed(0, 5000L);
        // Loading runs on a new background thread rather than the caller's thread.
        new Thread(new DalririaSplashLoadTask(splash)).start();
    }

    /**
     * 加载失败，重新去尝试加载其他广告
     * @param platform 平台
     * @param id 广告id
     */
    public final void onLoadFailed(String platform,String id,String error){
        LYLog.d(TAG, "loadFail: page=" + adId + "|platform="+platform+"|id="+id+"|error="+error);
        // Once the activity is finished, the chain stops silently: no reload and no onAdFailed.
        if (!LYDeviceUtils.isActivityFinished(activity)) {
            // failedIds starts empty at each loadAd. Each failure grows the exclusion list, and the
            // retry chain ends when no slot remains.
            failedIds.add(id);//加入失败列表，再重新请求广告
            LYLog.v(TAG, "retryIds_:" + failedIds.toString());
            List<AdSource> list = AdSlotConfig.getInstance(activity)
                    .getSlotsExcluding(adId, failedIds);
            AdSource ad = null;
            if (list != null && list.size() > 0) {
                // Retries pick uniformly and ignore weights; with 3 slots left, nextInt(3) gives
                // index 0, 1 or 2.
                ad = list.get(new Random().nextInt(list.size()));// 从剩余广告位中随机选择一个
            }
            if (ad == null) {//失败列表已包含全部列表，未获取到合适的广告，返回广告获取失败监听
                LYLog.v(TAG, "onAdFailed");
                if (listener != null) listener.onAdFailed("未获取到合适的广告");
            }else {//重新加载
                if ("toutiao".equals(ad.platform)){
                    loadToutiaoSplash(ad.id);
                }else if ("gdt".equals(ad.platform)) {
                    loadGdtSplash(ad.id);
                } else if ("dalriria".equals(ad.platform)) {
                    loadDalririaSplash(ad.id);
                } else {
                    // This recursive call runs synchronously; it adds the unsupported id to
                    // failedIds, so the remaining list shrinks on each pass.
                    onLoadFailed(ad.platform,ad.id,"未支持的广告位");
                }
            }
        } else {
            LYLog.v(TAG, "activity distroy");
        }
    }


    /**
     * The callbacks differ by platform: onAdLoaded comes from toutiao on load and from dalriria on
     * present, never from gdt; onAdTick comes only from gdt and dalriria; onAdFailed fires once,
     * from loadAd's checks or at the end of the retry chain.
     */
    public interface OnSplashListener {
        /**
         * 广告被点击时调用
         */
        void onAdClick();

        /**
         * 广告Dismissed
         */
        void onAdDismissed();

        /**
         * 广告填充失败时调用
         *
         * @param errorMsg 失败原因
         */
        void onAdFailed(String errorMsg);

        /**
         * 广告填充成功时调用
         */
        void onAdLoaded();

        /**
         * 广告展示时调用
         */
        void onAdShow();

        /**
         * 显示广告的过程中，剩余时间会被回调
         *
         * @param millisUntilFinished 剩余的时间
         */
        void onAdTick(long millisUntilFinished);
    }

}
