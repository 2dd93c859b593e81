// Stand-in for the GDT SDK's UnifiedInterstitialAD: a load is received on the main thread; showing opens, exposes
// and closes the ad; a full-screen one plays to its end and the user closes it 2 s later.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnifiedInterstitialAD {
    final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(listener::onADReceive);
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    /**
     * The ad closes right after opening here; in the SDK the user closes it.
     */
    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onADOpened();
            listener.onADExposure();
            listener.onADClosed();
        });
    }

    public void showFullScreenAD(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onADOpened();
            listener.onADExposure();
        });
        new Handler(Looper.getMainLooper()).postDelayed(listener::onADClosed, 2000);    // the user closes the finished video
    }
}
