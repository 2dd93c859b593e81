/*
 * Tests how AdSlotConfig picks and retries slots, driven through LYFullVideoView loads. setUp
 * builds a bare Activity and starts the ad layer with no slot config in memory; each test then
 * either fetches the config from a StandInServer or writes a JSON config through LYConfigUtils and
 * parses it. load() records a success as "load" and a failure as its error text in events, which
 * the assertions read.
 */
package com.jalbero.ads;

import static com.fenbebex.supercharge.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.fenbebex.supercharge.TestSupport;
import com.jalbero.ads.view.LYFullVideoView;
import com.jalbero.ads.view.LYSplashView;
import com.jalbero.base.utils.LYConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import melralio.model.AdSource;
import melralio.config.AdSlotConfig;
import standin.server.StandInServer;

/** The slot config is fetched once, a slot is picked by weight, and a failed load retries on the other slots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSlotConfigTest {
    Activity activity;
    /**
     * Filled by load()'s listener; a fresh list for each test instance.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdViewsTest.startAdLayer(activity);
    }

    /** Loads the given "places" as the config of slot key "k", as a fetched config is parsed. */
    void useConfig(String places) {
        // Wraps the places under slot id "k" with an empty adinfo, and load() asks for "k", so
        // only these places can be picked.
        LYConfigUtils.setString(activity, "ly_ad_slot_json",
                "{\"code\":200,\"adinfo\":{},\"list\":[{\"id\":\"k\",\"places\":[" + places + "]}]}");
        AdSlotConfig.getInstance(activity).parseConfig();
    }

    LYFullVideoView load() {
        LYFullVideoView view = new LYFullVideoView(activity, "k", new LYFullVideoView.OnFullVideoListener() {
            public void onADLoad() { events.add("load"); }
            public void onAdShow() { }
            public void onAdClicked() { }
            public void onAdClose() { }
            public void onVideoComplete() { }
            public void onAdFailed(String error) { events.add(error); }
        });
        view.loadAd(false);
        return view;
    }

    static String place(String id, String platform, int weight) {
        // e.g. place("a", "gdt", 100) gives
        // {"slot_id":"a","slot_platform":"gdt","slot_weight":100}.
        return "{\"slot_id\":\"" + id + "\",\"slot_platform\":\"" + platform + "\",\"slot_weight\":" + weight + "}";
    }

    @Test
    public void configIsFetchedOnceAndKeptForLaterRequests() {
        StandInServer server = TestSupport.startServer(true);
        List<List<AdSource>> results = new ArrayList<>();
        List<List<AdSource>> splash = new ArrayList<>();
        // Both requests go out before any config has arrived, so the two must be answered from a
        // single fetch.
        AdSlotConfig.getInstance(activity).requestSlots("banner", results::add);
        AdSlotConfig.getInstance(activity).requestSlots("splash", splash::add);
        waitFor(() -> results.size() == 1 && splash.size() == 1);
        assertEquals("tt_splash", splash.get(0).get(0).id);
        // The server is stopped before the next request, so its answer can only come from the kept
        // config; it is asserted with no waitFor, so that answer arrives at once.
        TestSupport.stopServer(server);
        AdSlotConfig.getInstance(activity).requestSlots("banner", results::add);
        assertEquals(2, results.size());
        // The served banner places come back in weight order 50, 80, 100.
        assertEquals(List.of(50, 80, 100), List.of(results.get(1).get(0).weight, results.get(1).get(1).weight,
                results.get(1).get(2).weight));
        // The fetch also stores the toutiao app id and creates the TT ad manager as side effects.
        assertEquals("5000001", LYConfigUtils.getString(activity, "tt_appid"));
        assertNotNull(LYAdManagerFactory.getLYAdManager().getTTAdManager());
    }

    @Test
    public void slotWithoutWeightIsNeverPicked() {
        useConfig(place("a", "dalriria", 0) + "," + place("b", "gdt", 100));
        // Five loads, each assigning gdtAd and never dalririaAd; each listener answers later, so
        // all five events are awaited.
        for (int i = 0; i < 5; i++) {
            LYFullVideoView view = load();
            assertNotNull(view.gdtAd);
            assertNull(view.dalririaAd);
        }
        waitFor(() -> events.size() == 5);
    }

    @Test
    public void failedLoadRetriesOnTheOtherSlots() {
        // No toutiao account in adinfo, so the toutiao slot fails and the zero-weight gdt slot is tried next.
        useConfig(place("a", "toutiao", 100) + "," + place("b", "unknown", 0) + "," + place("c", "gdt", 0));
        // Exactly one "load" and no error means the failure on slot a was not reported; failedIds
        // keeps "a" as the first failed slot.
        LYFullVideoView view = load();
        waitFor(() -> events.size() == 1);
        assertEquals(List.of("load"), events);
        assertNotNull(view.gdtAd);
        assertEquals("a", view.failedIds.get(0));
    }

    @Test
    public void loadFailsWhenEverySlotHasFailed() {
        useConfig(place("a", "toutiao", 100) + "," + place("b", "unknown", 0));
        // The failure is asserted with no wait, so when every slot has failed it is reported
        // synchronously.
        load();
        assertEquals(List.of("没有合适的广告位了"), events);
        // A splash given no listener ends as quietly.
        new LYSplashView(activity, "k", null).loadAd(new FrameLayout(activity));
    }
}
