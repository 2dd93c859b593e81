/*
 * Relays events from the content alliance SDK to the owning VideoContentAd's listener. Each page
 * and video event is logged with its material type name and position. A load error becomes onNoAD
 * with the SDK's code and message. A successful load hands over the video page fragment. Page
 * enter, page leave and video completion are only logged and are not forwarded.
 */
package melralio.dalriria;

import android.util.Log;

import com.kwad.sdk.export.model.ContentItem;
import com.dalriria.ads.VideoContentAd;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADContentAlliance;

public class ContentAdListener implements ADContentAlliance.ADContentAllianceListener {
    public final VideoContentAd ad;

    public ContentAdListener(VideoContentAd ad) {
        this.ad = ad;
    }

    //广告加载错误
    @Override
    public void onAdError(ADError adError) {
        ad.listener.onNoAD(adError.code, adError.msg);
    }

    //广告加载成功
    @Override
    public void onLoaded() {
        // The fragment is read from the ad's contentAlliance only after the SDK reports the load,
        // so the listener receives the page that just finished loading.
        ad.listener.onAdLoad(ad.contentAlliance.getFragment());//获取视频页面Fragment
    }

    //进入广告页
    @Override
    public void onPageEnter(ContentItem contentItem) {
        Log.d("VideoContentAd", "onPageEnter: " + VideoContentAd.getTypeName(contentItem.materialType) + " , position : " + contentItem.position);
    }

    //回退出广告页
    @Override
    public void onPageLeave(ContentItem contentItem) {
        Log.d("VideoContentAd", "onPageLeave: " + VideoContentAd.getTypeName(contentItem.materialType) + " , position : " + contentItem.position);
    }

    //广告页暂停
    @Override
    public void onPagePause(ContentItem contentItem) {
        Log.d("VideoContentAd", "onPagePause: " + VideoContentAd.getTypeName(contentItem.materialType) + " , position : " + contentItem.position);
        // A page pause is reported through the same onPagePause callback for every material type.
        ad.listener.onPagePause();
    }

    //广告页恢复
    @Override
    public void onPageResume(ContentItem contentItem) {
        Log.d("VideoContentAd", "onPageResume: " + VideoContentAd.getTypeName(contentItem.materialType) + " , position : " + contentItem.position);
        // A page resume and a video resume (below) both map to onVideoResume, so the listener
        // cannot tell them apart.
        ad.listener.onVideoResume();
    }

    //视频播放完成
    @Override
    public void onVideoPlayCompleted(ContentItem contentItem) {
        Log.d("VideoContentAd", "onVideoPlayCompleted: " + VideoContentAd.getTypeName(contentItem.materialType) + " , position : " + contentItem.position);
    }

    //视频暂停播放
    @Override
    public void onVideoPlayPaused(ContentItem contentItem) {
        Log.d("VideoContentAd", "onVideoPlayPaused: " + VideoContentAd.getTypeName(contentItem.materialType) + " , position : " + contentItem.position);
        ad.listener.onVideoPause();
    }

    //视频播放恢复
    @Override
    public void onVideoPlayResume(ContentItem contentItem) {
        Log.d("VideoContentAd", "onVideoPlayResume: " + VideoContentAd.getTypeName(contentItem.materialType) + " , position : " + contentItem.position);
        ad.listener.onVideoResume();
    }

    //视频开始播放
    @Override
    public void onVideoPlayStart(ContentItem contentItem) {
        Log.d("VideoContentAd", "onVideoPlayStart: " + VideoContentAd.getTypeName(contentItem.materialType) + " , position : " + contentItem.position);
        ad.listener.onVideoStart();
    }
}
