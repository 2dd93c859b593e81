// Stand-in for the GDT SDK's SplashAD: shows a placeholder in the container, counts 3 s down and is dismissed.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAD {
    final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.listener = listener;
    }

    /**
     * Always shows and never calls onNoAD; the SDK fetches an ad first and may have none.
     */
    public void fetchAndShowIn(ViewGroup container) {
        View view = new View(container.getContext());
        view.setBackgroundColor(0xFFCCDDEE);
        view.setOnClickListener(v -> listener.onADClicked());
        container.addView(view);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            listener.onADPresent();
            listener.onADExposure();
        });
        for (int left = 3000; left >= 0; left -= 1000) {
            long tick = left;
            handler.postDelayed(() -> listener.onADTick(tick), 3000 - left);
        }
        handler.postDelayed(listener::onADDismissed, 3000);
    }
}
