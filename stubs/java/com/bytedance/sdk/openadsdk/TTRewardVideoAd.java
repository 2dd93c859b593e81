// Stand-in for the Pangle (toutiao) SDK's TTRewardVideoAd: showing plays the video to its end and verifies the
// reward; the user closes it 2 s later.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    RewardAdInteractionListener listener;

    public void setShowDownLoadBar(boolean show) {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        // No video plays: completion and a verified reward of 1 come at once, unlike the SDK.
        TTAdNative.post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, "", 0, "");
        });
        TTAdNative.postDelayed(listener::onAdClose, TTAdNative.CLOSE_DELAY);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean verify, int amount, String name, int code, String msg);
        void onSkippedVideo();
    }
}
