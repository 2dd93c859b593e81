// Stand-in for the GDT SDK's UnifiedBannerView: a placeholder view whose load is received on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class UnifiedBannerView extends FrameLayout {
    final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
        setBackgroundColor(0xFFCCDDEE);
        setMinimumHeight(150);
        setOnClickListener(v -> listener.onADClicked());
    }

    /**
     * Ignored here; the SDK refreshes the banner at this interval.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(listener::onADReceive);
    }
}
