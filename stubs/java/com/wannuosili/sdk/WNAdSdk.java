// Stand-in for the wannuosili (ylb) SDK's WNAdSdk and its ad manager: a reward video load answers on the main
// thread.
package com.wannuosili.sdk;

import android.os.Handler;
import android.os.Looper;

public class WNAdSdk {
    public static WNAdSdk getAdManager() {
        return new WNAdSdk();
    }

    public void loadRewardVideoAd(WNAdSlot slot, WNRewardVideoAd.RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onLoad(new WNRewardVideoAd()));
    }
}
