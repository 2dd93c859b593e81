/*
 * Loads download-type native ads for one configured ad id and reports the result through
 * OnAdLoadListener. loadAd asks AdSlotConfig for the slot list, picks one by weight, and hands
 * dalriria slots to loadDalriRiaAd. Every failure goes to handleLoadFail, which excludes the
 * failed position and tries a random remaining slot. loadDalriRiaAd keeps its CpdAdLoader in the
 * loader field, which commitTask and registerViewForInteraction then use, so a load must have
 * started before either is called.
 */
package com.jalbero.ads.view;

import android.content.Context;
import android.view.ViewGroup;

import com.jalbero.ads.LYAdManagerFactory;
import com.jalbero.base.utils.LYLog;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.dalriria.model.DalriRiaCpdInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import melralio.config.AdSlotConfig;
import melralio.model.AdSource;
import melralio.dalriria.CpdAdLoader;
import melralio.dalriria.TaskFetcher;
import melralio.dalriria.TaskSubmitter;

/**
 * 原生广告 下载类广告
 */
public class DownloadAdView {

    public String tag = "DownloadAdView";

    public Context context;
    /**
     * Key passed to AdSlotConfig, both for the weighted list in loadAd and for the filtered list
     * in handleLoadFail.
     */
    public String adId = "";
    /**
     * Replaced on each loadDalriRiaAd call, so commitTask and registerViewForInteraction act on
     * the most recently started loader.
     */
    public CpdAdLoader loader;

    public interface OnAdLoadListener {
        /**
         * 广告加载成功
         *
         * @param infos
         */
        void onAdLoadSucceed(List<DalriRiaCpdInfo> infos);

        /**
         * 广告加载失败
         */
        void onAdLoadFail(String error);

        /**
         * 点击下载类广告
         */
        void onClick();

        /**
         * 下载类广告的回调
         *
         * @param event 事件状态码
         */
        void onGDTEventStatusChanged(int event);

    }

    public OnAdLoadListener listener;
    /**
     * Positions that have failed. Only handleLoadFail adds to this list and nothing in this class
     * clears it, so they stay excluded for later loadAd calls on the same instance.
     */
    public List<String> excludedIds = new ArrayList<>();

    public DownloadAdView(Context context, String adId, OnAdLoadListener listener) {
        this.context = context;
        this.adId = adId;
        this.listener = listener;
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        AdSlotConfig.getInstance(context).requestSlots(adId, new AdSlotConfig.SlotResultListener() {
            @Override
            public void onAdSlotResult(List<AdSource> slots) {
                // 按概率区间选取广告位
                AdSource slot = null;
                if (slots != null && slots.size() > 0) {
                    // roll is 0 to 99 and each weight acts as an upper bound, checked in list
                    // order. With weights 30, 70, 100, a roll of 45 picks the second slot. If every
                    // weight is 45 or lower, no slot is chosen.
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
                    // 下载类广告只有闪乎的 不做其他平台广告处理
                    if ("dalriria".equals(slot.platform)) {
                        loadDalriRiaAd(slot.id);
                    } else {
                        // A slot from another platform is treated as a failed position, so the
                        // fallback can try a different one.
                        handleLoadFail(slot.platform, slot.id,"未支持的广告位");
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
        // This retry path picks uniformly among the remaining slots and ignores weight.
        LYLog.d(tag, "loadFail: " + "adId=" + adId + "|platform=" + platform + "|id=" + positionId + "|error=" + error);
        // Adding the position before the query keeps the retry from picking it again. With slots
        // A, B and C, if A fails the pick is B or C, and if that also fails only the last one is
        // left.
        excludedIds.add(positionId);

        List<AdSource> slots = AdSlotConfig.getInstance(context).getSlotsExcluding(adId, excludedIds);
        if (slots != null && slots.size() > 0) {
            AdSource slot = slots.get(new Random().nextInt(slots.size()));
            if (slot != null) {
                // 下载类广告只有闪乎的 不做其他平台广告处理
                if ("dalriria".equals(slot.platform)) {
                    loadDalriRiaAd(slot.id);
                } else {
                    // Each recursive call adds one more position to excludedIds before querying
                    // again.
                    handleLoadFail(slot.platform, slot.id,"未支持的广告位");
                }
            } else {
                listener.onAdLoadFail("没有合适的广告位了");
            }
        } else {
            listener.onAdLoadFail("没有合适的广告位了");
        }
    }

    /**
     * 加载闪乎广告
     *
     * @param positionId
     */
    public final void loadDalriRiaAd(final String positionId) {
        // accountId and loginKey come from the shared LYAdManager. The listener captures
        // positionId, so a failure reported later is logged and excluded under this position.
        loader = new CpdAdLoader(context, LYAdManagerFactory.getLYAdManager().accountId, LYAdManagerFactory.getLYAdManager().loginKey, positionId, new CpdAdLoader.CpdAdListener() {
            @Override
            public void onADLoaded(List<DalriRiaCpdInfo> list) {
                // A null or empty list counts as a failure and goes to the fallback, the same as
                // onNoAD.
                if (list == null || list.size() <= 0) {
                    handleLoadFail("dalriria", positionId, "404_no ad");
                } else {
                    LYLog.d(tag, "loadDalriRiaAd onADLoaded: " + list.size() + "_" + positionId);
                    if (listener != null)
                        listener.onAdLoadSucceed(list);
                }
            }

            @Override
            public void onNoAD(int code, String message) {
                handleLoadFail("dalriria", positionId, code + "_" + message);
            }

            @Override
            public void onADClicked() {
                LYLog.d(tag, "loadDalriRiaAd onADClicked");
                listener.onClick();
            }

            @Override
            public void onADShow() {
                LYLog.d(tag, "loadDalriRiaAd onADShow");
            }

            @Override
            public void onGDTEventStatusChanged(int event) {
                LYLog.d(tag, "loadDalriRiaAd onGDTEventStatusChanged: " + event);
                listener.onGDTEventStatusChanged(event);
            }
        });

        // Clears any pending message 0 on the loader's handler, then queues one 10 seconds out, so
        // at most one such message is pending for this loader. What it triggers is up to the
        // loader.
        loader.handler.removeMessages(0);
        loader.handler.sendEmptyMessageDelayed(0, 10 * 1000);

        // The fetch runs on its own thread, so this method returns without waiting for the result.
        new Thread(new TaskFetcher(loader)).start();
    }

    /**
     * 提交任务
     */
    public void commitTask(final DalriRiaCpdInfo dalriRiaCpdInfo) {
        // Uses the loader from the latest loadDalriRiaAd call, so a load must have begun first.
        // The submit runs on its own thread.
        new Thread(new TaskSubmitter(loader, dalriRiaCpdInfo)).start();
    }

    /**
     * 注册可点击区域
     *
     * @param dalriRiaCpdInfo
     * @param nativeAdContainer
     * @param clickView
     */
    public void registerViewForInteraction(DalriRiaCpdInfo dalriRiaCpdInfo, NativeAdContainer nativeAdContainer, ViewGroup clickView) {
        // 每条广告只注册一次
        if (!dalriRiaCpdInfo.isShow) {
            // The flag is set before registering, so a second call with the same info object does
            // nothing.
            dalriRiaCpdInfo.isShow = true;
            loader.downloader.registerViewForInteraction(dalriRiaCpdInfo.adMetaInfo, nativeAdContainer, clickView);
        }
    }

}
