// Stand-in for the GDT SDK's RewardVideoAD: a load answers on the main thread; showing plays the video to its
// end and rewards; the user closes it 2 s later.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAD {
    final RewardVideoADListener listener;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        // No video plays: all four events, reward included, arrive at once, unlike the SDK.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            listener.onReward();
        });
        new Handler(Looper.getMainLooper()).postDelayed(listener::onADClose, 2000);    // the user closes the finished video
    }
}
