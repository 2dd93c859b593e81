/*
 * Demo screen that loads and shows five ad formats on button taps, and has one more button that
 * opens a separate splash activity. Each loader gets its slot id from LYAdConfigUtils.getAdId
 * using a fixed key, builds the matching ad view with a listener, and starts the load. The ad is
 * shown only from the success callback. Banner and native ads go into containers from the layout,
 * while interstitial, reward video and full-screen video need mContext cast to Activity. Every
 * failure callback is empty, so the activity itself does nothing when a load fails.
 */
package com.fenbebex.supercharge.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.ads.view.LYBannerAdView;
import com.jalbero.ads.view.LYFullVideoView;
import com.jalbero.ads.view.LYInteractionView;
import com.jalbero.ads.view.LYNativeAdView;
import com.jalbero.ads.view.LYRewardVideoView;
import com.jalbero.tasks.utils.LYAdConfigUtils;
import com.fenbebex.supercharge.R;

import java.util.List;
import java.util.Random;

public class AdListActivity extends AppCompatActivity {

    /**
     * Holds the activity itself, assigned in onCreate before any click listener can fire; the
     * (Activity) casts in the interstitial and video loaders rely on this.
     */
    private Context mContext;

    private ViewGroup bannerContainer;
    private ViewGroup nativeContainer;
    /**
     * These ad views are kept in fields because their own load callbacks reach back to them to
     * show the ad; each tap replaces the previous instance with a new one.
     */
    private LYBannerAdView lyBannerAdView;
    private LYInteractionView lyInteractionView;
    private LYRewardVideoView lyRewardVideoView;
    private LYFullVideoView lyFullVideoView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null and
        // registering the listeners fails.
        setContentView(R.layout.activity_ads);
        this.mContext = this;

        findViewById(R.id.btn_native).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadNativeAd();
            }
        });

        findViewById(R.id.btn_splash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, SplashActivity2.class));
            }
        });

        findViewById(R.id.btn_chaping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadChaPingAd();
            }
        });
        findViewById(R.id.btn_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               loadBannerAd();
            }
        });



        findViewById(R.id.btn_reward_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRewardVideoAd();
            }
        });

        findViewById(R.id.btn_full_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFullVideoAd();
            }
        });

    }


    /**
     * 加载Native广告
     */
    private void loadNativeAd() {

        nativeContainer = findViewById(R.id.nativeContainer);
        // Unlike the other formats, the native view is not kept in a field, because its callback
        // receives the ready ad views directly.
        new LYNativeAdView(mContext,  LYAdConfigUtils.getAdId(mContext,LYAdConfigUtils.feeds), new LYNativeAdView.OnAdLoadListener() {
            @Override
            public void onAdLoadSucceed(List<NativeAdInfo> data) {
                if (data != null && data.size() > 0) {
                    // Picks one ad at random from the returned list; with 3 ads, nextInt(3) yields
                    // an index from 0 to 2.
                    NativeAdInfo adInfo = data.get(new Random().nextInt(data.size()));
                    // Clears the previous ad first so that repeated taps replace the shown ad
                    // instead of stacking ads in the container.
                    if (nativeContainer.getChildCount() > 0) {
                        nativeContainer.removeAllViews();
                    }
                    // A view can have only one parent, and addView throws if it already has one,
                    // so the ad view is detached from any earlier container first.
                    if (adInfo.adViewGroup.getParent() != null) {
                        ((ViewGroup) adInfo.adViewGroup.getParent()).removeView(adInfo.adViewGroup);
                    }
                    nativeContainer.addView(adInfo.adViewGroup);
                    nativeContainer.setVisibility(View.VISIBLE);
                    // Rendering runs after the ad view is attached and the container is made
                    // visible.
                    adInfo.adRender();
                }
            }

            @Override
            public void onAdLoadFail(String errorMsg) {

            }
        }).loadAd(1);
    }

    /**
     * 加载插屏广告
     */
    private void loadChaPingAd() {
        lyInteractionView = new LYInteractionView((Activity)mContext,  LYAdConfigUtils.getAdId(mContext,LYAdConfigUtils.chaping), new LYInteractionView.OnInteractionListener() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onADLoad() {
                // Showing waits for this callback so it happens only once the SDK reports that the
                // ad is loaded.
                lyInteractionView.show();
            }

            @Override
            public void onAdFailed(String message) {
            }
        });
        lyInteractionView.loadAd();
    }

    /**
     * 加载banner广告
     */
    private void loadBannerAd() {
        bannerContainer = findViewById(R.id.bannerContainer);
        lyBannerAdView = new LYBannerAdView(mContext,  LYAdConfigUtils.getAdId(mContext,LYAdConfigUtils.banner), new LYBannerAdView.OnBannerAdListener() {
            @Override
            public void onAdLoadSucceed() {
                // The banner is placed into bannerContainer only after a successful load, so the
                // container stays as laid out until then.
                lyBannerAdView.showView(bannerContainer);
            }

            @Override
            public void onAdLoadFail(String errorMsg) {

            }
        });

        lyBannerAdView.loadAd();

    }


    /**
     * 加载 激励视频
     */
    private void loadRewardVideoAd() {
        lyRewardVideoView = new LYRewardVideoView((Activity)mContext,  LYAdConfigUtils.getAdId(mContext,LYAdConfigUtils.reward_video), new LYRewardVideoView.OnRewardVideoListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onAdLoadSucceed() {
                    //在获取到广告后展示
                    lyRewardVideoView.showVideo();
            }

            @Override
            public void onAdLoadFail(String errorMsg) {
            }
        });
        lyRewardVideoView.loadRewardVideoAd(true,false);
    }


    /**
     * 加载 全屏视频
     */
    private void loadFullVideoAd() {
        lyFullVideoView = new LYFullVideoView((Activity)mContext,  LYAdConfigUtils.getAdId(mContext,LYAdConfigUtils.full_video), new LYFullVideoView.OnFullVideoListener() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onADLoad() {
                lyFullVideoView.show();
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onAdFailed(String message) {

            }
        });
        lyFullVideoView.loadAd(false);
    }
}
