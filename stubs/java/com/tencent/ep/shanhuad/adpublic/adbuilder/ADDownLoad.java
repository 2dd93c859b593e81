// Stand-in for the shanhu ad SDK's ADDownLoad: a load answers on the main thread with one app-download ad per
// position, an app that is not installed yet, with its file to download; a registered click view reports the ad's
// show and, when tapped, its click.
package com.tencent.ep.shanhuad.adpublic.adbuilder;

import android.content.Context;
import android.content.pm.PackageManager;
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

    /**
     * Every id gets one ad and onAdError is never called; the SDK loads real ads and may fail.
     */
    public void load(Context context, AdInfoListener listener, List<AdID> ids) {
        this.listener = listener;
        List<AdMetaInfo> ads = new ArrayList<>();
        for (AdID id : ids) {
            AdMetaInfo ad = new AdMetaInfo();
            String pkg = "standin.app" + id.positionId;
            for (int n = 2; installed(context, pkg); n++) pkg = "standin.app" + id.positionId + "_" + n;
            ad.uniqueKey = ad.title = ad.packageName = pkg;
            // The app file is served by the stand-in server that the app's server setting names.
            ad.downloadUrl = System.getProperty("supercharge.server", "http://api.adsdk.example:808") + "/download/" + ad.packageName + ".apk";
            ads.add(ad);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(ads));
    }

    static boolean installed(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerViewForInteraction(AdMetaInfo ad, NativeAdContainer container, ViewGroup clickView) {
        listener.onAdShow(ad);
        clickView.setOnClickListener(v -> listener.onAdClick(null, ad));
    }
}
