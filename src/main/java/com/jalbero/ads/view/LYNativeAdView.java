/*
 * Loads native express ads for one aggregated ad slot by trying one source platform at a time
 * until enough ads are collected or no source is left. loadAd resets the shared state and asks
 * AdSlotConfig for the slot's sources, then picks one by a weighted roll and hands it to the
 * Toutiao, GDT or Dalriria loader. Each loader wraps the returned ads in NativeAdInfo objects and
 * calls notifySucceed, or calls onPlatformFailed on error. Both paths lead to loadNextPlatform,
 * which marks the source id as tried and picks a random untried source. adInfoList, triedIds and
 * adCount are shared by every step of one chain, which ends by calling the listener.
 */
package com.jalbero.ads.view;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jalbero.ads.LYAdManagerFactory;
import com.jalbero.ads.model.AdSize;
import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.base.utils.LYLog;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import melralio.dalriria.DalririaAdLoader;
import melralio.dalriria.DalririaLoadTask;
import melralio.entity.DalririaSize;
import melralio.entity.DalririaAdItem;
import melralio.config.AdSlotConfig;
import melralio.model.AdSource;

/**
 * 本框架聚合广告管理本
 */
public final class LYNativeAdView {

    /**
     * Also read by the static notifySucceed through the instance it is given.
     */
    public String logTag = LYNativeAdView.class.getSimpleName();

    public Context context;            // 上下文

    /**
     * Target total for the whole chain; every platform is asked for this full number, not for the
     * remaining shortfall.
     */
    public int adCount = 0;            // 请求广告个数

    public String adId = "";            // 广告位ID

    /**
     * Passed to getSlotsExcluding to skip slots already tried.
     */
    public List<String> triedIds = new ArrayList<>();  // 已请求过的广告位ID

    public List<NativeAdInfo> adInfoList = new ArrayList<>(); // 成功广告列表

    public AdSize adSize;                // 广告尺寸

    public OnAdLoadListener listener;    // 加载广告回调

    /**
     * No request starts here; call setAdSize before loadAd, because each platform loader reads
     * adSize when it runs.
     */
    public LYNativeAdView(Context context, String id, OnAdLoadListener listener) {
        this.context = context;
        adId = id;
        this.listener = listener;
    }

    /**
     * 设置广告尺寸
     *
     * @param adSize 广告尺寸
     */
    public void setAdSize(AdSize adSize) {
        // Only the width is used, and it replaces the width derived from the screen in all three
        // loaders.
        this.adSize = adSize;
    }

    /**
     * 加载广告
     *
     * @param count 加载广告个数
     */
    public void loadAd(final int count) {
        // A new list, as the listener keeps the one it was given, and no excluded slot ids, so a
        // second call gathers new ads from every slot.
        adInfoList = new ArrayList<>();
        triedIds.clear();
        adCount = count;
        // The slot lookup is asynchronous, so the weighted pick and the first platform request
        // happen in this callback.
        AdSlotConfig.getInstance(context).requestSlots(adId, new AdSlotConfig.SlotResultListener() {
            @Override
            public void onAdSlotResult(List<AdSource> slots) {
                // 随机取一个
                AdSource item = null;
                if (slots != null && slots.size() > 0) {
                    Random rdm = new Random();
                    // The pick is the first source in list order whose weight exceeds the roll;
                    // with weights 30 and 70, a roll of 42 skips the first source and takes the
                    // second, while a roll of 80 picks neither.
                    int roll = rdm.nextInt(100);
                    LYLog.d(logTag, "random: " + roll);
                    for (AdSource source : slots) {
                        if (roll < source.weight) {
                            item = source;
                            break;
                        }
                    }
                }

                // Reached when the source list is null or empty, or when no weight exceeds the
                // roll; the chain stops here without trying other sources.
                if (item == null) {
                    LYLog.d(logTag, "loadFail: 未找到广告位");
                    if (listener != null) {
                        listener.onAdLoadFail("未找到广告位");
                    }
                } else {
                    LYLog.d(logTag, "platform=" + item.platform + "|id=" + item.id);
                    // An unknown platform name goes through onPlatformFailed, which adds its id to
                    // triedIds so the random fallback never picks it again.
                    if ("toutiao".equals(item.platform)) { // 头条广告
                        loadToutiaoAds(item.id, adCount);
                    } else if ("gdt".equals(item.platform)) { // 优量广告
                        loadGdtAds(item.id, adCount);
                    } else if ("dalriria".equals(item.platform)) { // 闪互广告
                        loadDalririaAds(item.id, adCount);
                    } else { // 不支持的广告
                        onPlatformFailed(item.platform, item.id, "未支持的广告位");
                    }
                }
            }
        });

    }


    /**
     * 头条广告加载
     *
     * @param id    广告位id
     * @param count 广告个数
     */
    public final void loadToutiaoAds(final String id, final int count) {
        LYLog.d(logTag, "loadTouTiaoExpressListAd id: " + id);
        TTAdManager ttAdManager = LYAdManagerFactory.getLYAdManager().getTTAdManager();
        if (ttAdManager == null) {
            onPlatformFailed("toutiao", id, "广告插件加载失败");
            return;
        }
        TTAdNative ttAdNative = ttAdManager.createAdNative(context);
        // The width is the screen width less a margin, converted with px2dp; when adSize is set,
        // the next lines replace it entirely.
        int width = LYDeviceUtils.getDeviceWidth(context) - 30;
        width = LYDeviceUtils.px2dp(context, width);
        width = adSize != null ? adSize.width : width;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(count)
                .setImageAcceptedSize(640, 320)
                .setExpressViewAcceptedSize(width, 0)
                .build();
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                onPlatformFailed("toutiao", id, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // 广告信息回调
                if (list.size() > 0) {
                    List<NativeAdInfo> dataList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        TTNativeExpressAd ad = list.get(i);
                        // Ads beyond the requested count are dropped, so dataList never holds more
                        // than count entries.
                        if (dataList.size() < count) {
                            NativeAdInfo data = new NativeAdInfo(context);
                            data.platform = "toutiao";
                            data.toutiaoAd = ad;
                            data.adViewGroup = new AdViewContainer(context);
                            dataList.add(data);
                        }
                    }
                    // Results are merged with those from earlier platforms, and the total decides
                    // whether the chain goes on.
                    notifySucceed(LYNativeAdView.this, "toutiao", id, dataList);
                } else {
                    onPlatformFailed("toutiao", id, "广告数量为0");
                }
            }
        });
    }

    /**
     * 腾讯广告
     *
     * @param id
     * @param count
     */
    public final void loadGdtAds(final String id, final int count) {
        int width = LYDeviceUtils.getDeviceWidth(context) - 10;
        width = LYDeviceUtils.px2dp(context, width);
        width = adSize != null ? adSize.width : width;
        // Constructing the loader sends no request; the request starts only with loadAD at the end
        // of this method.
        NativeExpressAD ad = new NativeExpressAD(
                context,
                new ADSize(width, ADSize.AUTO_HEIGHT),
                id,
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        // The failure text joins the error code and message with an underscore; it
                        // is only logged and never reaches the listener.
                        onPlatformFailed("gdt", id, adError.getErrorCode() + "_" + adError.getErrorMsg());
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        // 广告加载回调
                        if (list != null && list.size() > 0) {
                            List<NativeAdInfo> dataList = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                NativeExpressADView ad = list.get(i);
                                if (dataList.size() < count) {
                                    NativeAdInfo data = new NativeAdInfo(context);
                                    data.platform = "gdt";
                                    data.gdtAd = ad;
                                    data.adViewGroup = new AdViewContainer(context);
                                    dataList.add(data);
                                }
                            }
                            notifySucceed(LYNativeAdView.this, "gdt", id, dataList);
                        } else {
                            onPlatformFailed("gdt", id, "404_no ad");
                        }
                    }

                    // Render, exposure, click, close and overlay events are ignored; only
                    // onADLoaded and onNoAD move the chain forward.
                    @Override
                    public void onRenderFail(NativeExpressADView ad) {
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView ad) {
                    }

                    @Override
                    public void onADExposure(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADClosed(NativeExpressADView adView) {
                        // 广告关闭回调
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                    }

                });
        ad.loadAD(count);
    }

    /**
     * 闪互
     *
     * @param id
     * @param count
     */
    public final void loadDalririaAds(final String id, final int count) {
        int width = LYDeviceUtils.getDeviceWidth(context) - 10;
        width = LYDeviceUtils.px2dp(context, width);
        width = adSize != null ? adSize.width : width;
        // Unlike the other two loaders, the width is passed through dip2px before use, and the
        // height is a third of it, so a width of 900 gives 900 by 300.
        width = LYDeviceUtils.dip2px(context, width);
        DalririaAdLoader loader = new DalririaAdLoader(context, new DalririaSize(width, width / 3), id, new DalririaAdLoader.DalririaAdListener() {
            @Override
            public void onADLoaded(List<DalririaAdItem> list) {
                if (list != null && list.size() > 0) {
                    List<NativeAdInfo> dataList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        DalririaAdItem ad = list.get(i);
                        if (dataList.size() < count) {
                            NativeAdInfo data = new NativeAdInfo(context);
                            data.platform = "dalriria";
                            data.dalririaAd = ad;
                            data.adViewGroup = new AdViewContainer(context);
                            dataList.add(data);
                        }
                    }
                    notifySucceed(LYNativeAdView.this, "dalriria", id, dataList);
                } else {
                    onPlatformFailed("dalriria", id, "404_no ad");
                }
            }

            @Override
            public void onNoAD(int code, String message) {
                onPlatformFailed("dalriria", id, code + "_" + message);
            }

            // Show, click and dislike events are ignored; only onADLoaded and onNoAD move the
            // chain forward.
            @Override
            public void onADShow() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onDislikeClicked() {

            }
        });
        // 5秒后发送消息 0，并在工作线程中开始加载
        loader.handler.removeMessages(0);
        loader.handler.sendEmptyMessageDelayed(0, 5000L);
        // The load task runs on a new thread rather than the calling thread.
        new Thread(new DalririaLoadTask(loader)).start();
    }

    /**
     * 运行失败回调
     *
     * @param platform
     * @param id
     * @param error
     */
    public final void onPlatformFailed(String platform, String id, String error) {
        // Failures are logged and then the next source is tried; the platform error text is never
        // passed to the listener.
        LYLog.d(logTag, "loadFail: "
                + "adId=" + adId
                + "|platform=" + platform
                + "|id=" + id
                + "|error=" + error);
        loadNextPlatform(id);
    }

    /**
     * 成功回调
     *
     * @param id
     * @param dataList
     */
    public static void notifySucceed(LYNativeAdView view, String platform, String id, List<NativeAdInfo> dataList) {
        // Static, but it works only on the given view's state, so it always needs the instance
        // whose chain produced dataList.
        LYLog.d(view.logTag, "loadSucceed: "
                + "adId=" + view.adId
                + "|platform=" + platform
                + "|id=" + id
                + "|adSize=" + dataList.size());
        // The list accumulates across platforms. With adCount 3, a first platform giving 2 ads
        // moves the chain on, and a second giving 2 more makes 4, which is cut to 3.
        view.adInfoList.addAll(dataList);
        if (view.adInfoList.size() >= view.adCount) {
            if (view.adInfoList.size() > view.adCount) {
                // subList returns a view of the longer list, and that view becomes adInfoList and
                // is what the listener receives.
                view.adInfoList = view.adInfoList.subList(0, view.adCount);
            }
            if (view.listener != null) {
                view.listener.onAdLoadSucceed(view.adInfoList);
            }
        } else {
            // A partial result marks the source that just answered as tried, so the next pick only
            // draws from the others.
            view.loadNextPlatform(id);
        }
    }

    public final void loadNextPlatform(String id) {
        // Every id that reaches this point is recorded, whether its platform failed or returned
        // too few ads.
        triedIds.add(id);
        List<AdSource> sources = AdSlotConfig.getInstance(context).getSlotsExcluding(adId, triedIds);
        // Loading continues only while untried sources remain and the collected ads are still
        // short of adCount.
        if (sources != null && sources.size() > 0
                && adCount > adInfoList.size()) {
            AdSource adSlot = null;
            Random rdm = new Random();
            // Fallback picks are uniform among the remaining sources; the weights only affect the
            // first pick in loadAd.
            int index = rdm.nextInt(sources.size());
            adSlot = sources.get(index);
            if (adSlot != null) {
                if ("toutiao".equals(adSlot.platform)) { // 头条广告
                    // Each fallback platform is again asked for the full adCount, and
                    // notifySucceed trims any excess.
                    loadToutiaoAds(adSlot.id, adCount);
                } else if ("gdt".equals(adSlot.platform)) { // 优量广告
                    loadGdtAds(adSlot.id, adCount);
                } else if ("dalriria".equals(adSlot.platform)) { // 闪互广告
                    loadDalririaAds(adSlot.id, adCount);
                } else { // 不支持的广告
                    onPlatformFailed(adSlot.platform, adSlot.id, "未支持的广告位");
                }
                // The listener is not called yet, because the chosen platform's callback continues
                // the chain.
                return;
            }
        }

        // Reached when no untried source is left or when adCount is 0 or less; a partial result
        // such as 2 of 3 ads is reported as success, and only an empty list is reported as
        // failure.
        if (listener != null) {
            if (adInfoList == null || adInfoList.size() <= 0) {
                listener.onAdLoadFail("没有合适的广告位了");
            } else {
                listener.onAdLoadSucceed(adInfoList);
            }
        }
    }

    /**
     * When a loadAd chain ends, only one of these two methods is called: success gets the
     * collected list, which may be a subList view, and failure gets a fixed message rather than a
     * platform's error.
     */
    public static interface OnAdLoadListener {

        /**
         * 加载广告失败时回调
         */
        public void onAdLoadFail(String errorMsg);

        /**
         * 加载广告成功时回调
         */
        public void onAdLoadSucceed(List<NativeAdInfo> dataList);
    }
}
