package calmevex.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.ads.view.LYNativeAdView;

import java.util.List;
import java.util.Random;

/**
 * 功能: 任务成功广告加载监听
 */
public class TaskSucceedAdListener implements LYNativeAdView.OnAdLoadListener {

    public final TaskSucceedDialog dialog;

    public TaskSucceedAdListener(TaskSucceedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAdLoadSucceed(List<NativeAdInfo> nativeAdInfoList) {
        if (nativeAdInfoList == null || nativeAdInfoList.size() <= 0) {
            return;
        }

        NativeAdInfo info = nativeAdInfoList.get(new Random().nextInt(nativeAdInfoList.size()));

        if (dialog.adContainer.getChildCount() > 0) {
            dialog.adContainer.removeAllViews();
        }
        if (info.adViewGroup.getParent() != null) {
            ((ViewGroup) info.adViewGroup.getParent()).removeView(info.adViewGroup);
        }

        dialog.adContainer.addView(info.adViewGroup);
        dialog.adContainer.setVisibility(View.VISIBLE);
        info.adRender();
    }

    @Override
    public void onAdLoadFail(String message) {

    }
}
