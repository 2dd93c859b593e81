// Stand-in for the wannuosili (ylb) SDK's WNRewardVideoAd: showing plays the video to its end and verifies the
// reward; the user closes it 2 s later.
package com.wannuosili.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class WNRewardVideoAd {
    InteractionListener listener;

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, "");
        });
        new Handler(Looper.getMainLooper()).postDelayed(listener::onAdClose, 2000);    // the user closes the finished video
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onLoad(WNRewardVideoAd ad);
    }

    public interface InteractionListener {
        void onAdShow();
        void onAdClick();
        void onAdClose();
        void onVideoComplete();
        void onRewardVerify(boolean verify, int amount, String name);
    }
}
