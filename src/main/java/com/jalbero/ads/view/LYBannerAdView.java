/*
 * Loads a banner ad for one configured ad id from toutiao, gdt or dalriria and places it in a
 * ViewGroup. loadAd picks a slot by weight from AdSlotConfig and calls the matching platform
 * loader. Failures go to handleLoadFail, which excludes the position and tries a random remaining
 * slot. Each platform loader stores its ad in one of three fields and clears the other two on
 * success, and renderAd then adds that ad to the container. When a container is set the ad is
 * rendered as soon as it arrives; otherwise it is only stored until showView supplies a container.
 */
package com.jalbero.ads.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jalbero.ads.LYAdManagerFactory;
import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.base.utils.LYLog;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import melralio.config.AdSlotConfig;
import melralio.model.AdSource;
import melralio.dalriria.DalriRiaBannerLoader;
import melralio.dalriria.DalriRiaBannerRequest;

/**
 * <p>
 * banner广告
 */
public final class LYBannerAdView {

    public String tag = "LYBannerAdView";

    public Context context;
    public String adId;
    /**
     * Set by showView or loadAd(ViewGroup). While it is null, loaded ads are stored but not
     * rendered, and renderAd reports an error to the listener.
     */
    public ViewGroup container;

    /**
     * Each platform's success callback sets or keeps its own field and clears the other two, so
     * after a success exactly one of these three ad fields is non-null.
     */
    public TTNativeExpressAd toutiaoExpressAd;
    public UnifiedBannerView gdtBannerView;
    public View dalririaBannerView;

    public interface OnBannerAdListener {
        /**
         * 拉取广告成功
         */
        void onAdLoadSucceed();

        /**
         * 拉取广告失败
         */
        void onAdLoadFail(String msg);
    }

    /**
     * May be null: every call on it in this class is guarded by a null check.
     */
    public OnBannerAdListener listener;

    public LYBannerAdView(Context context, String adId, OnBannerAdListener listener) {
        this.context = context;
        this.adId = adId;
        this.listener = listener;
    }

    /**
     * 展示
     *
     * @param container
     */
    public void showView(ViewGroup container) {
        // Renders whatever ad is already stored. If all three ad fields are null, nothing is added
        // and no callback fires.
        this.container = container;
        renderAd();
    }

    /**
     * 加载-然后展示
     *
     * @param container
     */
    public void loadAd(ViewGroup container) {
        // The container is set before loading, so the gdt and dalriria callbacks can render as soon
        // as an ad arrives.
        this.container = container;
        loadAd();
    }

    /**
     * Positions that failed during the current load. loadAd clears the list at its start and
     * handleLoadFail adds to it.
     */
    public List<String> excludedIds = new ArrayList<>();

    /**
     * 加载广告
     */
    public void loadAd() {
        // Each load starts with no exclusions, so positions that failed on an earlier load can be
        // chosen again.
        excludedIds.clear();
        AdSlotConfig.getInstance(context).requestSlots(adId, new AdSlotConfig.SlotResultListener() {
            @Override
            public void onAdSlotResult(List<AdSource> slots) {
                // 按概率区间选取广告位
                AdSource slot = null;
                if (slots != null && slots.size() > 0) {
                    // roll is 0 to 99 and is compared in list order against each weight as an
                    // upper bound. With weights 30, 70, 100, a roll of 45 picks the second slot. If
                    // no weight exceeds the roll, the request fails.
                    int roll = new Random().nextInt(100);
                    LYLog.d(tag, "random: " + roll);
                    for (AdSource source : slots) {
                        if (roll < source.weight) {
                            slot = source;
                            break;
                        }
                    }
                }
                // Also reached when the slot list is null or empty.
                if (slot == null) {
                    LYLog.d(tag, "loadFail: " + "未找到广告位");
                    if (listener != null)
                        listener.onAdLoadFail("未找到广告位");
                } else {
                    LYLog.d(tag, "platform=" + slot.platform + "|id=" + slot.id);
                    // The platform string selects the loader. Any other value counts as a failed
                    // position, so the fallback moves on.
                    if ("toutiao".equals(slot.platform)) {
                        loadToutiaoBanner(slot.id);
                    } else if ("gdt".equals(slot.platform)) {
                        loadGdtBanner(slot.id);
                    } else if ("dalriria".equals(slot.platform)) {
                        loadDalriRiaBanner(slot.id);
                    } else {
                        handleLoadFail(slot.platform, slot.id, "未支持的广告位");
                    }
                }
            }
        });
    }

    /**
     * 加载广告失败，继续派发一个广告位
     *
     * @param positionId
     */
    public final void handleLoadFail(String platform, String positionId, String error) {
        LYLog.d(tag, "loadFail: " + "adId=" + adId + "|platform=" + platform + "|id=" + positionId + "|error=" + error);
        // excludedIds starts empty at each load. Each failure removes one more position, and
        // the fallback choice is uniform, ignoring weight.
        excludedIds.add(positionId);

        // Re-reads the slot list for adId without the excluded positions. Each recursive call adds
        // one more exclusion before querying.
        List<AdSource> slots = AdSlotConfig.getInstance(context).getSlotsExcluding(adId, excludedIds);
        if (slots != null && slots.size() > 0) {
            AdSource slot = slots.get(new Random().nextInt(slots.size()));
            if (slot != null) {
                if ("toutiao".equals(slot.platform)) {
                    loadToutiaoBanner(slot.id);
                } else if ("gdt".equals(slot.platform)) {
                    loadGdtBanner(slot.id);
                } else if ("dalriria".equals(slot.platform)) {
                    loadDalriRiaBanner(slot.id);
                } else {
                    handleLoadFail(slot.platform, slot.id, "未支持的广告位");
                }
            } else {
                LYLog.v(tag, "onAdFailed");
                if (listener != null)
                    listener.onAdLoadFail("没有合适的广告位了");
            }
        } else {
            LYLog.v(tag, "onAdFailed");
            if (listener != null)
                listener.onAdLoadFail("没有合适的广告位了");
        }
    }

    /**
     * 渲染展示广告
     */
    public final void renderAd() {
        // Rendering needs a container, so showView or loadAd(ViewGroup) must set it first.
        if (container == null) {
            if (listener != null)
                listener.onAdLoadFail("容器为空");
        } else {
            // Priority is toutiao, then gdt, then dalriria. Each load that succeeds clears the
            // other platforms' ads, so only the latest loaded ad is set.
            if (toutiaoExpressAd != null) {
                // Toutiao express ads render asynchronously. The view is added only in
                // onRenderSuccess, and a render failure leaves the container as it was without
                // calling the listener.
                toutiaoExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        container.setVisibility(View.VISIBLE);
                        // Existing children are removed first, so a re-render replaces the
                        // previous banner instead of stacking. The gdt and dalriria branches do
                        // the same.
                        container.removeAllViews();
                        container.addView(view);
                    }
                });
                //调用render开始渲染广告
                toutiaoExpressAd.render();
            } else if (gdtBannerView != null) {
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(gdtBannerView);
            } else if (dalririaBannerView != null) {
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(dalririaBannerView);
            }

        }
    }

    /**
     * 加载穿山甲banner
     */
    public final void loadToutiaoBanner(String positionId) {
        LYLog.d(tag, "loadTouTiaoExpressBanner id: " + positionId);
        TTAdNative adNative;
        // A missing TTAdManager is handled as a failure of this position, so the fallback still
        // tries another slot.
        TTAdManager adManager = LYAdManagerFactory.getLYAdManager().getTTAdManager();
        if (adManager == null) {
            handleLoadFail("toutiao", positionId, "广告插件加载失败");
        } else {
            adNative = adManager.createAdNative(context);

            // Exactly one ad is requested, which is why the load callback uses only the first
            // element. The express view width is the device width.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(positionId)
                    .setAdCount(1)
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(LYDeviceUtils.getDeviceWidth(context), 0.0F)
                    .setImageAcceptedSize(600, 240)
                    .build();
            adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Toutiao errors reach the fallback as code_message for its log line.
                    handleLoadFail("toutiao", positionId, code + "_" + message);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    if (ads != null && ads.size() > 0) {
                        toutiaoExpressAd = ads.get(0);
                        gdtBannerView = null;
                        dalririaBannerView = null;
                        if (listener != null)
                            listener.onAdLoadSucceed();
                        // As on the gdt and dalriria paths, without a container the ad is only kept,
                        // to be shown later by showView.
                        if (container != null)
                            renderAd();
                    } else {
                        handleLoadFail("toutiao", positionId, "广告数量为0");
                    }
                }
            });
        }
    }

    /**
     * 加载广点通banner
     *
     * @param positionId
     */
    public final void loadGdtBanner(String positionId) {
        // context must be an Activity, or this cast throws ClassCastException. The same applies to
        // loadDalriRiaBanner.
        gdtBannerView = new UnifiedBannerView((Activity) context, positionId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                // gdtBannerView was already assigned when the view was constructed, so only the
                // other two fields need clearing here.
                toutiaoExpressAd = null;
                dalririaBannerView = null;
                if (listener != null)
                    listener.onAdLoadSucceed();

                if (container != null) {
                    renderAd();
                }
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onNoAD(AdError error) {
                handleLoadFail("gdt", positionId, error.getErrorCode() + "_" + error.getErrorMsg());
            }

        });
        // The refresh setting and loadAD come after the field is assigned, so onADReceive finds
        // gdtBannerView set when it calls renderAd.
        gdtBannerView.setRefresh(0);
        gdtBannerView.loadAD();
    }

    /**
     * 加载闪乎banner
     *
     * @param positionId
     */
    public final void loadDalriRiaBanner(String positionId) {
        // The loader lives only in this local variable and the request thread. No field keeps it.
        DalriRiaBannerLoader loader = new DalriRiaBannerLoader((Activity) context, positionId, new DalriRiaBannerLoader.DalriRiaBannerListener() {
            @Override
            public void onADLoaded(View view) {
                // The ad arrives as a ready View, which renderAd adds to the container directly.
                dalririaBannerView = view;
                toutiaoExpressAd = null;
                gdtBannerView = null;
                if (listener != null)
                    listener.onAdLoadSucceed();
                if (container != null)
                    renderAd();
            }

            @Override
            public void onNoAD(int code, String message) {
                handleLoadFail("dalriria", positionId, code + "_" + message);
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onClose() {
            }
        });

        // Clears any pending message 0 on the loader's handler and queues a new one five seconds
        // out. What it triggers is up to the loader.
        loader.handler.removeMessages(0);
        loader.handler.sendEmptyMessageDelayed(0, 5 * 1000);
        // The request runs on its own thread, so this method returns without waiting for the ad.
        new Thread(new DalriRiaBannerRequest(loader)).start();
    }
}
