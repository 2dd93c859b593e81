// Stand-in for the shanhu ad SDK's AdInfoListener.
package com.tencent.ep.shanhuad.adpublic.adbuilder;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

import java.util.List;

public interface AdInfoListener {
    void onAdError(ADError error);
    void onAdLoaded(List<AdMetaInfo> ads);
    void onAdShow(AdMetaInfo ad);
    void onAdClick(NativeUnifiedADData data, AdMetaInfo ad);
    void onGDTEventStatusChanged(int status);
}
