/*
 * Loads one rewarded video ad for a slot and can show it, choosing among four ad platforms.
 * loadRewardVideoAd asks AdSlotConfig for the slot's sources, picks one by a weighted roll and
 * dispatches on its platform string to a per-platform loader. Each loader's error callback goes to
 * loadFail, which records the failed id and picks a random remaining source until none is left. A
 * loaded ad is kept in one of four fields that showVideo checks in a fixed order. On success each
 * loader dismisses the progress dialog, calls showVideo when autoShow is set and then reports
 * success; show, click, close and completion events are forwarded to the listener, while reward
 * events are only logged.
 */
package com.jalbero.ads.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jalbero.ads.LYAdManagerFactory;
import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.base.utils.LYLog;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.wannuosili.sdk.WNAdSdk;
import com.wannuosili.sdk.WNAdSlot;
import com.wannuosili.sdk.WNRewardVideoAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import melralio.config.AdSlotConfig;
import melralio.model.AdSource;
import melralio.dalriria.DalriRiaAd;
import melralio.dalriria.DalriRiaAdLoadTask;

/**
 * Wraps one rewarded-video request that can fall back across the toutiao, gdt, ylb and dalriria
 * platforms. All callbacks are forwarded to a listener that may be null.
 */
public final class LYRewardVideoView {
    /**
     * Slot key passed to AdSlotConfig both for the first request and for every fallback lookup in
     * loadFail.
     */
    public String adId;
    public Activity activity;
    public OnRewardVideoListener listener;
    /**
     * Created only when loadRewardVideoAd is called with showProgress true; every success and
     * final-failure path, plus the 5000 ms timer, calls dismissProgressDialog on it.
     */
    public ProgressDialog progressDialog;
    public TTRewardVideoAd toutiaoAd;
    public RewardVideoAD gdtAd;
    public WNRewardVideoAd ylbAd;
    public String logTag = "LYRewardVideoView";
    public List<String> failedIds = new ArrayList<>();
    /**
     * Read inside each platform's success callback, not at request time, to decide whether
     * showVideo runs as soon as the ad arrives.
     */
    public boolean autoShow = false;
    /**
     * Set before its background load starts and cleared again in onNoAD.
     */
    public DalriRiaAd dalriRiaAd;

    public LYRewardVideoView(final Activity activity, final String adId, final OnRewardVideoListener listener) {
        this.adId = adId;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Always loads with the progress dialog and with autoShow on. The instance is not returned, so
     * the caller can react only through the listener.
     */
    public static void loadAndShowRewardVideoAd(Activity activity, String adId, final OnRewardVideoListener listener) {
        LYRewardVideoView view = new LYRewardVideoView(activity, adId, listener);
        view.loadRewardVideoAd(true, true);
    }

    /**
     * Called from every platform error callback and for unsupported platforms. It retries with
     * another source of the same slot or, when none is found, reports one final onAdLoadFail.
     */
    public final void loadFail(final String platform, final String id, final String errorMsg) {
        LYLog.d(logTag, "loadFail: adId=" + adId + "|platform=" + platform + "|id=" + id + "|error=" + errorMsg);
        // When the activity is finished nothing is retried, the listener is not told and the
        // dialog is left as it is.
        if (!LYDeviceUtils.isActivityFinished(activity)) {
            // failedIds starts empty at each load, so each retry excludes every id that has
            // already failed in this load.
            failedIds.add(id);
            // The id that just failed is already in failedIds here, so it is excluded from this
            // lookup.
            List<AdSource> sources = AdSlotConfig.getInstance(activity).getSlotsExcluding(adId, failedIds);
            boolean failed = true;
            if (sources != null && sources.size() > 0) {
                // Unlike the first pick, the fallback pick ignores weights and is uniform: with
                // three remaining sources nextInt(3) yields 0, 1 or 2, each with chance 1/3.
                Random random = new Random();
                int index = random.nextInt(sources.size());
                AdSource next = sources.get(index);
                // A null entry leaves failed true, so the whole load ends with onAdLoadFail
                // instead of trying another entry.
                if (next != null) {
                    failed = false;
                    if ("toutiao".equals(next.platform)) {
                        loadToutiaoAd(next.id);
                    } else if ("gdt".equals(next.platform)) {
                        loadGdtAd(next.id);
                    } else if ("ylb".equals(next.platform)) {
                        loadYlbAd(next.id);
                    } else if ("dalriria".equals(next.platform)) {
                        loadDalriRiaAd(next.id);
                    } else {
                        // Recursing with this source's id adds it to failedIds before the next
                        // lookup.
                        loadFail(next.platform, next.id, "未支持的广告位");
                    }
                }
            }
            // failed stays true when the list is null, empty, or the picked entry is null.
            if (failed) {
                LYLog.v(logTag, "onAdFailed");
                if (listener != null) {
                    listener.onAdLoadFail("没有合适的广告位了");
                }
                dismissProgressDialog();
            }
        } else {
            LYLog.v(logTag, "activity distroy");
        }
    }

    /**
     * Requests a toutiao rewarded video for one code id; both the plugin check and the SDK's error
     * callback route into loadFail, so the fallback chain continues.
     */
    public final void loadToutiaoAd(final String id) {
        LYLog.d(logTag, "loadTTRewardVideoAd id: " + id);
        TTAdManager adManager = LYAdManagerFactory.getLYAdManager().getTTAdManager();
        // A null TTAdManager counts as a load failure for this id, and fallback starts at once on
        // the calling thread.
        if (adManager == null) {
            LYLog.d(logTag, "loadTTRewardVideoAd onError:广告插件加载失败");
            loadFail("toutiao", id, "广告插件加载失败");
            return;
        }
        TTAdNative adNative = adManager.createAdNative(activity);
        //支持跳转下载的广告
        AdSlot adSlot = new AdSlot.Builder().setCodeId(id).setUserID("").setOrientation(1).setSupportDeepLink(true).setImageAcceptedSize(360, 640).build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LYLog.d(logTag, "loadTTRewardVideoAd onError: " + message);
                // Code and message are joined with an underscore, for example code 20001 and
                // message "no fill" give "20001_no fill".
                loadFail("toutiao", id, "" + code + "_" + message);
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                LYLog.d(logTag, "loadTTRewardVideoAd onRewardVideoAdLoad");
                // A null ad is handled like an error, so the fallback chain continues with another
                // source.
                if (ad != null) {
                    // The dialog is dismissed before any show so it does not sit over the video.
                    dismissProgressDialog();
                    toutiaoAd = ad;
                    toutiaoAd.setShowDownLoadBar(true);
                    toutiaoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            LYLog.d(logTag, "showTTRewardVideoAd onAdShow");
                            if (listener != null) {
                                listener.onAdShow();
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            LYLog.d(logTag, "showTTRewardVideoAd onAdVideoBarClick");
                            if (listener != null) {
                                listener.onAdClick();
                            }
                        }

                        @Override
                        public void onAdClose() {
                            LYLog.d(logTag, "showTTRewardVideoAd onAdClose");
                            if (listener != null) {
                                listener.onAdClose();
                            }
                        }

                        //视频播放完成回调
                        @Override
                        public void onVideoComplete() {
                            LYLog.d(logTag, "showTTRewardVideoAd onVideoComplete");
                            if (listener != null) {
                                listener.onVideoComplete();
                            }
                        }

                        //视频播放失败
                        @Override
                        public void onVideoError() {
                            LYLog.d(logTag, "showTTRewardVideoAd onVideoError");
                            if (listener != null) {
                                // A playback error reaches the listener through onAdLoadFail and
                                // does not call loadFail, so no other source is tried.
                                listener.onAdLoadFail("播放失败");
                            }
                        }

                        //视频播放完成后，奖励回调
                        @Override
                        public void onRewardVerify(final boolean rewardVerify, final int rewardAmount
                                , final String rewardName, final int errorCode, final String errorMsg) {
                            // The reward result is only logged; the listener learns of a finished
                            // video only through onVideoComplete.
                            LYLog.d(logTag, "showTTRewardVideoAd onRewardVerify: " + rewardVerify + "_" + rewardAmount + "_" + rewardName);
                        }

                        @Override
                        public void onSkippedVideo() {
                            // Skipping is not forwarded; the listener still gets onAdClose when
                            // the ad closes.
                            LYLog.d(logTag, "showTTRewardVideoAd onSkippedVideo");
                        }
                    });

                    // Showing is started before the listener hears onAdLoadSucceed. The same order
                    // is used by gdt, ylb and dalriria.
                    if (autoShow) {
                        showVideo();
                    }
                    if (listener != null) {
                        listener.onAdLoadSucceed();
                    }
                } else {
                    loadFail("toutiao", id, "没有获取到广告");
                }
            }

            @Override
            public void onRewardVideoCached() {
                // Success was already reported in onRewardVideoAdLoad, so caching is only logged.
                LYLog.d(logTag, "loadTTRewardVideoAd onRewardVideoCached");
            }

        });
    }

    /**
     * Unlike the other loaders this one is private and has no null ad to check; success and
     * failure come only through the listener below.
     */
    private void loadGdtAd(final String id) {
        // gdtAd is assigned when the object is constructed, before loadAD, and cleared when the
        // load fails, so showVideo never shows a gdt ad that did not load.
        gdtAd = new RewardVideoAD(activity, id, new RewardVideoADListener() {

            @Override
            public void onADClick() {
                LYLog.d(logTag, "loadGdt onADClick");
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onADClose() {
                LYLog.d(logTag, "loadGdt onADClose");
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onADExpose() {
                // Exposure is only logged; the listener's onAdShow comes from onADShow.
                LYLog.d(logTag, "loadGdt onADExpose");
            }

            @Override
            public void onADLoad() {
                LYLog.d(logTag, "loadGdt onADLoad");
                // Success order matches the other platforms: dismiss the dialog, show if autoShow,
                // then report success.
                dismissProgressDialog();
                if (autoShow) {
                    showVideo();
                }
                if (listener != null) {
                    listener.onAdLoadSucceed();
                }
            }

            @Override
            public void onADShow() {
                LYLog.d(logTag, "loadGdt onADShow");
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onError(AdError error) {
                LYLog.d(logTag, "loadGdt onError: " + error.getErrorCode() + "_" + error.getErrorMsg());
                // Cleared before loadFail so that a fallback to a later platform is not shadowed
                // by this ad in showVideo's order.
                gdtAd = null;
                loadFail("gdt", id, "" + error.getErrorCode() + "_" + error.getErrorMsg());
            }

            @Override
            public void onReward() {
                LYLog.d(logTag, "loadGdt onReward");
            }

            @Override
            public void onVideoCached() {
                LYLog.d(logTag, "loadGdt onVideoCached");
            }

            @Override
            public void onVideoComplete() {
                LYLog.d(logTag, "loadGdt onVideoComplete");
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }
        });
        // The request starts only here; every result comes back through the listener passed to the
        // constructor.
        gdtAd.loadAD();
    }

    /**
     * Requests a ylb rewarded video; the SDK manager is taken from WNAdSdk with no null check,
     * unlike the toutiao path.
     */
    public final void loadYlbAd(final String id) {
        WNAdSlot slot = new WNAdSlot.Builder()
                // 广告位ID
                .setSlotId(id)
                .setOrientation(1)
                .build();
        WNAdSdk.getAdManager().loadRewardVideoAd(slot,
                new WNRewardVideoAd.RewardVideoAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        LYLog.d(logTag, "loadYlb onError: " + code + "_" + message);
                        // Error code and message are joined the same way as for toutiao before
                        // falling back.
                        loadFail("ylb", id, "" + code + "_" + message);
                    }

                    @Override
                    public void onLoad(final WNRewardVideoAd rewardVideoAd) {
                        LYLog.d(logTag, "loadYlb onADLoad");
                        // A null ad is treated as a failure and goes to loadFail with its own
                        // message.
                        if (rewardVideoAd != null) {
                            dismissProgressDialog();
                            // Stored before the interaction listener is set so showVideo can find
                            // it when autoShow is on.
                            ylbAd = rewardVideoAd;
                            rewardVideoAd.setInteractionListener(new WNRewardVideoAd.InteractionListener() {

                                @Override
                                public void onAdShow() {
                                    LYLog.d(logTag, "loadYlb onADShow");
                                    if (listener != null) {
                                        listener.onAdShow();
                                    }
                                }

                                @Override
                                public void onAdClick() {
                                    LYLog.d(logTag, "loadYlb onADClick");
                                    if (listener != null) {
                                        listener.onAdClick();
                                    }
                                }

                                @Override
                                public void onAdClose() {
                                    LYLog.d(logTag, "loadYlb onADClose");
                                    if (listener != null) {
                                        listener.onAdClose();
                                    }
                                }

                                @Override
                                public void onVideoComplete() {
                                    LYLog.d(logTag, "loadYlb onVideoComplete");
                                    if (listener != null) {
                                        listener.onVideoComplete();
                                    }
                                }

                                @Override
                                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                    // The reward result is only logged, as on the other platforms.
                                    LYLog.d(logTag, "loadYlb onRewardVerify: " + rewardVerify + "_" + rewardName + "_" + rewardAmount);
                                }
                            });

                            if (autoShow) {
                                showVideo();
                            }
                            if (listener != null) {
                                listener.onAdLoadSucceed();
                            }
                        } else {
                            loadFail("ylb", id, "广告为空");
                        }
                    }
                });
    }

    /**
     * autoShow is stored before any load starts because every platform's load callback reads it.
     * showProgress controls whether the blocking progress dialog is shown.
     */
    public void loadRewardVideoAd(boolean showProgress, final boolean autoShow) {
        // Set before the activity check, so it holds even when the load stops at once.
        this.autoShow = autoShow;
        // A new load starts with no failed ids and no ad from an earlier load.
        failedIds.clear();
        toutiaoAd = null;
        gdtAd = null;
        ylbAd = null;
        dalriRiaAd = null;
        // With no activity the failure is reported directly, because loadFail and every loader
        // need the activity.
        if (activity == null) {
            if (listener != null) {
                listener.onAdLoadFail("activity is null");
            }
            return;
        }
        if (showProgress) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("正在加载...");
            // Not cancelable by the user; only the dismiss calls or the timer below close it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Handler() binds to the calling thread's Looper, so this method must run on a thread
            // that has one. After 5000 ms the dialog is closed even if loading is still going on;
            // the load itself continues.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismissProgressDialog();
                }
            }, 5000);
        }
        // Slots arrive asynchronously; the pick and dispatch below run only inside this callback.
        AdSlotConfig.getInstance(activity).requestSlots(adId, new AdSlotConfig.SlotResultListener() {
            @Override
            public void onAdSlotResult(List<AdSource> slots) {
                AdSource source = null;
                if (slots != null && slots.size() > 0) {
                    Random random = new Random();
                    // roll is uniform in 0..99 and picks the first source whose weight is greater
                    // than it. For example, with weights 30, 70, 100 in list order, roll 45 picks
                    // the second source. List order therefore matters. A roll at or above every
                    // weight leaves source null and ends in onAdLoadFail.
                    int roll = random.nextInt(100);
                    LYLog.d(logTag, "random: " + roll);
                    for (AdSource candidate : slots) {
                        if (roll < candidate.weight) {
                            source = candidate;
                            break;
                        }
                    }
                }
                // source is null when the list is null or empty, or when the roll is not below any
                // weight.
                if (source == null) {
                    LYLog.d(logTag, "loadFail: 未找到广告位");
                    if (listener != null) {
                        listener.onAdLoadFail("未找到广告位");
                    }
                    dismissProgressDialog();
                } else {
                    LYLog.d(logTag, "platform=" + source.platform + "|id=" + source.id);
                    if ("toutiao".equals(source.platform)) {
                        loadToutiaoAd(source.id);
                    } else if ("gdt".equals(source.platform)) {
                        loadGdtAd(source.id);
                    } else if ("ylb".equals(source.platform)) {
                        loadYlbAd(source.id);
                    } else if ("dalriria".equals(source.platform)) {
                        loadDalriRiaAd(source.id);
                    } else {
                        // An unsupported platform on the first pick enters the fallback path,
                        // which adds its id to failedIds and tries another source.
                        loadFail(source.platform, source.id, "未支持的广告位");
                    }
                }
            }
        });
    }

    /**
     * The first non-null ad in the fixed order toutiao, gdt, ylb, dalriria is shown. When none is
     * set, the listener gets onAdLoadFail rather than a separate show error.
     */
    public void showVideo() {
        // Every load resets all four fields, and each failing loader leaves its own field null or
        // clears it, so normally only the platform that succeeded is set.
        if (toutiaoAd != null) {
            toutiaoAd.showRewardVideoAd(activity);
        } else if (gdtAd != null) {
            gdtAd.showAD(activity);
        } else if (ylbAd != null) {
            ylbAd.showRewardVideoAd(activity);
        }else if (null != dalriRiaAd) {
            // The dalriria ad is shown through its rewardVideoAd field, not through the DalriRiaAd
            // object itself.
            dalriRiaAd.rewardVideoAd.showAD(activity);
        } else {
            if (listener != null) {
                // The message matches the one toutiao's onVideoError sends, so the listener cannot
                // tell these two cases apart.
                listener.onAdLoadFail("播放失败");
            }
        }
    }

    /**
     * Safe to call when no dialog was created, which is the case whenever showProgress was false.
     */
    public final void dismissProgressDialog() {
        // May run several times in one load, from the timer and from a success or failure path.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loading runs on a new background thread. Results arrive through the DalriRiaAdListener below.
     */
    public final void loadDalriRiaAd(final String codeId) {
        // The app key and channel id come from the shared ad manager, and the listener below maps
        // this platform's callbacks onto OnRewardVideoListener.
        dalriRiaAd = new DalriRiaAd(activity, LYAdManagerFactory.getLYAdManager().appKey, LYAdManagerFactory.getLYAdManager().channelId,codeId, new DalriRiaAd.DalriRiaAdListener() {

            @Override
            public void onAdShow() {
                LYLog.d(logTag, "loadDalriRiaAD onAdShow");
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onADClicked() {
                LYLog.d(logTag, "loadDalriRiaAD onADClicked");
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onVideoComplete() {
                LYLog.d(logTag, "loadDalriRiaAD onVideoComplete");
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onADClosed() {
                LYLog.d(logTag, "loadDalriRiaAD onADClosed");
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onAdLoad() {
                LYLog.d(logTag, "loadDalriRiaAD onAdLoad： " + codeId);
                // Same success order as the other platforms: dismiss, show if autoShow, then
                // report success.
                dismissProgressDialog();
                if (autoShow) {
                    showVideo();
                }
                if (listener != null) {
                    listener.onAdLoadSucceed();
                }
            }

            @Override
            public void onNoAD(int code, String message) {
                LYLog.d(logTag, "showRewardVideoAd onError: " + code + "_" + message);
                // Cleared so showVideo does not pick this ad after the failure.
                dalriRiaAd = null;
                loadFail("dalriria", codeId, "" + code + "_" + message);
            }
        });
        // Removing pending message 0 first leaves exactly one delayed message 0 queued for this
        // ad, due after 5000 ms.
        dalriRiaAd.handler.removeMessages(0);
        dalriRiaAd.handler.sendEmptyMessageDelayed(0, 5000L);
        // 在后台线程加载广告
        new Thread(new DalriRiaAdLoadTask(dalriRiaAd)).start();
    }

    /**
     * Callbacks forwarded from whichever platform served the ad; any of them may be null-guarded
     * away when no listener was given.
     */
    public interface OnRewardVideoListener {
        void onAdClick();

        void onAdShow();

        void onVideoComplete();

        void onAdClose();

        /**
         * Reported for a missing activity, when no slot is found, when fallback runs out of
         * sources and for playback errors.
         */
        void onAdLoadFail(String errorMsg);

        /**
         * Sent after showVideo has already been started when autoShow is on.
         */
        void onAdLoadSucceed();
    }

}
