// Stand-in for the shanhu ad SDK's ADDownLoad: a load answers on the main thread with one app-download ad per
// position, with an app file to download; a registered click view reports the ad's show and, when tapped, its click.
package com.tencent.ep.shanhuad.adpublic.adbuilder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

import java.util.ArrayList;
import java.util.List;

public class ADDownLoad {
    AdInfoListener listener;

    public void load(Context context, AdInfoListener listener, List<AdID> ids) {
        this.listener = listener;
        List<AdMetaInfo> ads = new ArrayList<>();
        for (AdID id : ids) {
            AdMetaInfo ad = new AdMetaInfo();
            ad.uniqueKey = ad.title = ad.packageName = "standin.app" + id.positionId;
            // The app file is served by the stand-in server that the app's server setting names.
            ad.downloadUrl = System.getProperty("supercharge.server", "http://api.adsdk.example:808") + "/download/" + ad.packageName + ".apk";
            ads.add(ad);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(ads));
    }

    public void registerViewForInteraction(AdMetaInfo ad, NativeAdContainer container, ViewGroup clickView) {
        listener.onAdShow(ad);
        clickView.setOnClickListener(v -> listener.onAdClick(null, ad));
    }
}
