/*
 * Fills the junk-clean activity's ad list once native ads load, then marks that list ready. A
 * failed load changes nothing, so the ready flag stays as it was.
 */
package calmevex.cooler;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.ads.view.LYNativeAdView;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;

import java.util.List;

import calmevex.f.CleanResultAdapter;

public class JunkCleanNativeAdListener implements LYNativeAdView.OnAdLoadListener {
    public final JunkCleanActivity activity;

    public JunkCleanNativeAdListener(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoadSucceed(List<NativeAdInfo> nativeAdInfoList) {
        // Stored first because the adapter below is built from activity.nativeAds, not from the
        // argument.
        activity.nativeAds = nativeAdInfoList;
        activity.adRecyclerView.setLayoutManager(new LinearLayoutManager(activity.context));
        activity.adRecyclerView.setHasFixedSize(true);
        activity.adRecyclerView.setNestedScrollingEnabled(false);
        // Passes 0 as the second argument, where the memory-boost listener passes 1.
        CleanResultAdapter adapter = new CleanResultAdapter(
                activity.context,
                0,
                activity.nativeAds
        );
        activity.adRecyclerView.setAdapter(adapter);
        // The ad list is marked ready only after it has its adapter.
        JunkCleanActivity.setAdListReady(activity, true);
    }

    @Override
    public void onAdLoadFail(String error) {
    }
}
