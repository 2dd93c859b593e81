/*
 * Loads a content ad for a numeric position. loadAd arms a five-second timeout message, then looks
 * up the position's config through AdConfigManager on a worker thread. The worker posts message 1
 * on success or message 0 on a null result to a handler. The handler either starts an
 * ADContentAlliance load or reports failure through the listener. The shared timedOut flag stops a
 * late success from loading after a timeout was already reported.
 */
package com.dalriria.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.tencent.ep.shanhuad.adpublic.adbuilder.ADContentAlliance;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tmsdk.module.coin.AdConfig;
import com.tmsdk.module.coin.AdConfigManager;
import com.tmsdk.module.coin.AdRequestData;

import melralio.dalriria.ContentAdListener;

public class VideoContentAd {
    // 0: position lookup timed out or failed, 1: position resolved, load the content
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1 :
                    // If message 0 fired first, a later success is dropped, so the listener never
                    // hears both a failure and a load.
                    if (!timedOut) {
                        contentAlliance = new ADContentAlliance();
                        // The AdID uses the positionId that the worker overwrote, not the one
                        // parsed in the constructor.
                        contentAlliance.load(new ContentAdListener(VideoContentAd.this), new AdID(positionId, 968, 300));
                    }
                    break;
                case 0:
                    // A null config also sends message 0, so both failure paths report code 500
                    // the same way.
                    timedOut = true;
                    listener.onNoAD(500, "获取广告位超时");
                    break;
            }
        }
    };
    public boolean timedOut;
    public int positionId;
    public VideoContentADListener listener;
    public ADContentAlliance contentAlliance;

    public VideoContentAd(Activity activity, String adId, VideoContentADListener listener) {
        // A non-numeric adId such as "abc" throws NumberFormatException here; "1234" gives 1234.
        positionId = Integer.parseInt(adId);
        this.listener = listener;
    }

    /**
     * Codes 0 to 3 map to labels; any other value, such as 7, returns the empty string.
     */
    public static String getTypeName(int contentType) {
        switch (contentType) {
            case 0:
                return "未知类型";
            case 1:
                return "内容";
            case 2:
                return "广告";
            case 3:
                return "第三方广告";
        }
        return "";

    }

    public void loadAd() {
        long timeOut = 5000L;
        // Clears a timeout left pending, or already reported, by an earlier loadAd call before
        // arming a new one.
        timedOut = false;
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, timeOut);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                AdRequestData data = AdConfigManager.getSimplePositionAdConfig(AdConfigManager.checkParam(new AdConfig(positionId, params), timeOut));
                if (data == null) {
                    // Cancels the pending timer so only this result is delivered, unless the timer
                    // has already fired.
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                } else {
                    // Set before posting 1 so the handler loads the resolved position.
                    positionId = data.positionId;
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Of these callbacks, only onNoAD is invoked in this class.
     */
    public interface VideoContentADListener {

        void onAdLoad(Fragment fragment);

        /**
         * 广告位获取失败
         */
        void onNoAD(int errCode, String errMsg);

        /**
         * 视频开始播放
         */
        void onVideoStart();

        /**
         * 视频暂停
         */
        void onVideoPause();

        /**
         * 视频继续播放
         */
        void onVideoResume();

        /**
         * 界面停止播放
         */
        void onPagePause();

        /**
         * 界面开始播放
         */
        void onPageResume();
    }
}
