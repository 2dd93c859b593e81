/*
 * Fills the cooler activity's ad list once native ads load, then sets rippleReady so that the end
 * of cooling plays the ripple reveal; a failed load leaves the flag as it was.
 */
package calmevex.cooler;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.ads.view.LYNativeAdView;
import com.jalbero.tasks.clean.activity.CpuCoolerActivity;

import java.util.List;

import calmevex.f.CleanResultAdapter;

public class NativeAdLoadListener implements LYNativeAdView.OnAdLoadListener {
    public final CpuCoolerActivity activity;

    public NativeAdLoadListener(CpuCoolerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoadSucceed(List<NativeAdInfo> nativeAds) {
        activity.nativeAds = nativeAds;
        activity.adRecycler.setLayoutManager(new LinearLayoutManager(activity.context));
        // Fixed size tells the RecyclerView its own size does not depend on adapter contents, and
        // disabling nested scrolling leaves scrolling to an enclosing scrolling parent.
        activity.adRecycler.setHasFixedSize(true);
        activity.adRecycler.setNestedScrollingEnabled(false);
        CleanResultAdapter adapter = new CleanResultAdapter(activity.context, 2, activity.nativeAds);
        activity.adRecycler.setAdapter(adapter);
        CpuCoolerActivity.setRippleReady(activity, true);
    }

    @Override
    public void onAdLoadFail(String error) {
    }
}
