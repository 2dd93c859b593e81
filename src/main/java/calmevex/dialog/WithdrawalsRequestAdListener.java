/*
 * Fills a WithdrawalsRequestDialog's ad container with one randomly chosen ad from a finished
 * load, replacing any ad already there. A null or empty result, or a failed load, leaves the
 * container as it was.
 */
package calmevex.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.ads.view.LYNativeAdView;

import java.util.List;
import java.util.Random;

/**
 * 功能: 提现申请记广告加载监听
 */

public class WithdrawalsRequestAdListener implements LYNativeAdView.OnAdLoadListener {

    public final WithdrawalsRequestDialog dialog;

    public WithdrawalsRequestAdListener(WithdrawalsRequestDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAdLoadSucceed(List<NativeAdInfo> nativeAdInfoList) {
        if (nativeAdInfoList == null || nativeAdInfoList.size() <= 0) {
            return;
        }

        // nextInt(size) gives 0 to size-1, so with three ads index 0, 1 or 2 may be picked, drawn
        // afresh on each load.
        NativeAdInfo info = nativeAdInfoList.get(new Random().nextInt(nativeAdInfoList.size()));

        //移除前面的广告
        if (dialog.adContainer.getChildCount() > 0) {
            dialog.adContainer.removeAllViews();
        }

        //移除view父容器
        if (info.adViewGroup.getParent() != null) {
            ((ViewGroup) info.adViewGroup.getParent()).removeView(info.adViewGroup);
        }

        // A view can have only one parent, so the ad view is detached from any previous parent
        // above before being added here; otherwise addView throws.
        dialog.adContainer.addView(info.adViewGroup);
        // Visibility is set only after an ad has been added, since failed or empty loads return
        // earlier without touching it.
        dialog.adContainer.setVisibility(View.VISIBLE);
        info.adRender();
    }

    @Override
    public void onAdLoadFail(String message) {

    }
}
