/*
 * Loads each ad view type against the slot config served by a StandInServer, and walks
 * AdListActivity's showcase buttons. setUp starts the server, then the ad layer on the
 * application, then builds the activity; tearDown stops the server. Listeners append event names
 * to events; for full video, interstitial and reward video the load callback calls show at once,
 * so one load drives the whole ad lifecycle, and waitFor's clock step lets timed closes happen. Ad
 * ids are looked up through LYAdConfigUtils.getAdId for the activity.
 */
package com.jalbero.ads;

import static com.fenbebex.supercharge.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalriria.model.DalriRiaCpdInfo;
import com.fenbebex.supercharge.R;
import com.fenbebex.supercharge.TestSupport;
import com.fenbebex.supercharge.activity.AdListActivity;
import com.fenbebex.supercharge.activity.SplashActivity2;
import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.ads.view.DownloadAdView;
import com.jalbero.ads.view.LYBannerAdView;
import com.jalbero.ads.view.LYFullVideoView;
import com.jalbero.ads.view.LYInteractionView;
import com.jalbero.ads.view.LYNativeAdView;
import com.jalbero.ads.view.LYRewardVideoView;
import com.jalbero.tasks.utils.LYAdConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melralio.config.AdSlotConfig;
import standin.server.StandInServer;

/** Each ad type loads through its view with the slot config served by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdViewsTest {
    StandInServer server;
    AdListActivity activity;
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // The server comes first, so requests made while the activity is created reach it.
        server = TestSupport.startServer(true);
        startAdLayer(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AdListActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Starts the ad layer as LYTaskManager does, with no slot config in memory yet. */
    static void startAdLayer(android.content.Context context) {
        // Clearing the instance makes the next request fetch the config again; AdSlotConfigTest
        // relies on this too.
        AdSlotConfig.instance = null;
        LYAdManagerFactory.getInstance(context, "app", false).init();
    }

    String adId(String name) {
        // Maps an ad name such as LYAdConfigUtils.banner to the id that getAdId gives for this
        // activity.
        return LYAdConfigUtils.getAdId(activity, name);
    }

    @Test
    public void showcaseButtonsShowTheirAdsAndOpenSplash() {
        FrameLayout nativeContainer = activity.findViewById(R.id.nativeContainer);
        FrameLayout bannerContainer = activity.findViewById(R.id.bannerContainer);
        activity.findViewById(R.id.btn_native).performClick();
        // A native ad sits in a wrapper frame inside the container, so both levels must hold one
        // child.
        waitFor(() -> nativeContainer.getChildCount() == 1
                && ((FrameLayout) nativeContainer.getChildAt(0)).getChildCount() == 1);
        activity.findViewById(R.id.btn_banner).performClick();
        waitFor(() -> bannerContainer.getChildCount() == 1);
        assertEquals(View.VISIBLE, bannerContainer.getVisibility());
        activity.findViewById(R.id.btn_reward_video).performClick();
        // The reward button shows a ProgressDialog at once; the test only requires that it closes
        // again.
        ProgressDialog loading = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());

        activity.findViewById(R.id.btn_splash).performClick();
        // Only the started intent is checked; the splash itself is not built here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity2.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aBannerLoadedAgainShowsItsNewAd() {
        FrameLayout container = activity.findViewById(R.id.bannerContainer);
        TestSupport.fetchAdSlots(activity); // gives toutiao its app id
        LYBannerAdView view = new LYBannerAdView(activity, adId(LYAdConfigUtils.banner), null);
        view.showView(container);
        // The toutiao banner fills the container first; the second wait requires its first child
        // to be gdtBannerView, so a reload must replace the old ad, not add beside it.
        view.loadToutiaoBanner("tt_banner");
        waitFor(() -> container.getChildCount() == 1);
        view.loadGdtBanner("gdt_banner");
        waitFor(() -> container.getChildAt(0) == view.gdtBannerView);
    }

    @Test
    public void splashShowsItsAdAndClosesWhenDismissed() {
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        FrameLayout container = splash.findViewById(R.id.splash_container);
        waitFor(() -> container.getChildCount() == 1);
        assertTrue(!splash.isFinishing());
        // Moving the clock 4 s ahead is what lets the splash finish after its ad has shown.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void fullVideoLoadsPlaysAndCloses() {
        // A one-element array lets the listener reach the view, which is assigned only after the
        // listener is created.
        LYFullVideoView[] view = new LYFullVideoView[1];
        view[0] = new LYFullVideoView(activity, adId(LYAdConfigUtils.full_video), new LYFullVideoView.OnFullVideoListener() {
            public void onADLoad() { events.add("load"); view[0].show(); }
            public void onAdShow() { events.add("show"); }
            public void onAdClicked() { }
            public void onAdClose() { events.add("close"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onAdFailed(String error) { events.add("fail"); }
        });
        view[0].loadAd(false);
        // Moves the clock 100 ms per round so the close that comes about 2 s after playback can
        // happen.
        waitFor(() -> events.contains("close"), 100);
        // containsAll, not equals: the order is not checked, nor whether "complete" arrived.
        assertTrue(events.containsAll(List.of("load", "show", "close")));
    }

    @Test
    public void interstitialLoadsShowsAndIsDismissed() {
        LYInteractionView[] view = new LYInteractionView[1];
        view[0] = new LYInteractionView(activity, adId(LYAdConfigUtils.chaping), new LYInteractionView.OnInteractionListener() {
            public void onADLoad() { events.add("load"); view[0].show(); }
            public void onAdShow() { events.add("show"); }
            public void onAdClicked() { }
            public void onAdDismissed() { events.add("dismissed"); }
            public void onAdFailed(String error) { events.add("fail"); }
        });
        view[0].loadAd();
        waitFor(() -> events.contains("dismissed"));
        // The exact order is required: load, then show, then dismissed, with no failure.
        assertEquals(List.of("load", "show", "dismissed"), events);
    }

    @Test
    public void rewardVideoPlaysToItsEnd() {
        LYRewardVideoView[] view = new LYRewardVideoView[1];
        view[0] = new LYRewardVideoView(activity, adId(LYAdConfigUtils.reward_video), new LYRewardVideoView.OnRewardVideoListener() {
            public void onAdClick() { }
            public void onAdShow() { events.add("show"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onAdClose() { events.add("close"); }
            public void onAdLoadFail(String errorMsg) { events.add("fail"); }
            public void onAdLoadSucceed() { events.add("load"); view[0].showVideo(); }
        });
        view[0].loadRewardVideoAd(true, false);
        waitFor(() -> events.contains("close"), 100);
        // Unlike the full video, the reward video must also report "complete" before "close".
        assertEquals(List.of("load", "show", "complete", "close"), events);
    }

    @Test
    public void nativeAdsAreGatheredUpToTheCountAndRendered() {
        List<NativeAdInfo> ads = new ArrayList<>();
        LYNativeAdView view = new LYNativeAdView(activity, adId(LYAdConfigUtils.feeds), new LYNativeAdView.OnAdLoadListener() {
            public void onAdLoadFail(String data) { events.add("fail"); }
            public void onAdLoadSucceed(List<NativeAdInfo> list) { ads.addAll(list); }
        });
        // Asks for three ads; ads collects every batch, so after the second load it holds six.
        view.loadAd(3);
        waitFor(() -> ads.size() == 3);
        NativeAdInfo ad = ads.get(0);
        activity.<FrameLayout>findViewById(R.id.nativeContainer).addView(ad.adViewGroup);
        ad.adRender();
        // adRender is what gives adViewGroup its one child; the ad must be in a container first.
        waitFor(() -> ad.adViewGroup.getChildCount() == 1);
        // Loaded again, as to refresh, the view gives new ads.
        view.loadAd(3);
        waitFor(() -> ads.size() == 6);
        // disjoint compares with equals, so no ad of the first batch may come back in the second.
        assertTrue(Collections.disjoint(ads.subList(0, 3), ads.subList(3, 6)));
    }

    @Test
    public void aTapOnANativeAdIsReportedOnceWhateverItsPlatform() {
        FrameLayout container = activity.findViewById(R.id.nativeContainer);
        TestSupport.fetchAdSlots(activity); // gives toutiao its app id
        // Each platform is loaded directly with its own slot id, bypassing the weighted pick;
        // adCount is set to 1 first.
        for (String platform : new String[]{"toutiao", "gdt", "dalriria"}) {
            List<NativeAdInfo> ads = new ArrayList<>();
            LYNativeAdView view = new LYNativeAdView(activity, adId(LYAdConfigUtils.feeds), new LYNativeAdView.OnAdLoadListener() {
                public void onAdLoadFail(String data) { events.add("fail"); }
                public void onAdLoadSucceed(List<NativeAdInfo> list) { ads.addAll(list); }
            });
            view.adCount = 1;
            if (platform.equals("toutiao")) view.loadToutiaoAds("tt_feeds", 1);
            if (platform.equals("gdt")) view.loadGdtAds("gdt_feeds", 1);
            if (platform.equals("dalriria")) view.loadDalririaAds("dr_feeds", 1);
            waitFor(() -> ads.size() == 1);
            NativeAdInfo ad = ads.get(0);
            ad.setOnAdShowListener(new NativeAdInfo.OnAdShowListener() {
                public void removeItem(View view, NativeAdInfo info) { }
                public void onClick(NativeAdInfo info) { events.add(info.platform); }
            });
            // Only the current ad stays in the container, so the tap can only reach it.
            container.removeAllViews();
            container.addView(ad.adViewGroup);
            ad.adRender();
            waitFor(() -> ad.adViewGroup.getChildCount() == 1);
            // Runs pending posts so layout is done before tap reads the view's position and size.
            ShadowLooper.idleMainLooper();
            TestSupport.tap(ad.adViewGroup);
        }
        // One entry per platform in order: a missed tap or a double report would change the list.
        assertEquals(List.of("toutiao", "gdt", "dalriria"), events);
    }

    @Test
    public void downloadAdLoadsItsAppAndReportsTheClick() {
        List<DalriRiaCpdInfo> infos = new ArrayList<>();
        DownloadAdView view = new DownloadAdView(activity, adId(LYAdConfigUtils.cpd), new DownloadAdView.OnAdLoadListener() {
            public void onAdLoadSucceed(List<DalriRiaCpdInfo> list) { infos.addAll(list); }
            public void onAdLoadFail(String error) { events.add("fail"); }
            public void onClick() { events.add("click"); }
            public void onGDTEventStatusChanged(int event) { }
        });
        view.loadAd();
        waitFor(() -> infos.size() == 1);
        // A freshly loaded info carries status -1.
        assertEquals(-1, infos.get(0).status);
        FrameLayout clickView = new FrameLayout(activity);
        view.registerViewForInteraction(infos.get(0), null, clickView);
        // performClick runs synchronously, so the click must already be reported without a wait.
        clickView.performClick();
        assertEquals(List.of("click"), events);
    }
}
