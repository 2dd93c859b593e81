// Stand-in for the GDT SDK's UnifiedBannerADListener.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onADReceive();
    void onADClicked();
    void onADOpenOverlay();
    void onADCloseOverlay();
    void onADExposure();
    void onADClosed();
    void onADLeftApplication();
    void onNoAD(AdError error);
}
