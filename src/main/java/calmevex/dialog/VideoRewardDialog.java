/*
 * Loads one native ad and, only once it arrives, shows a dialog holding that ad; the dialog cannot
 * be cancelled. Clicks on the ad are handled by VideoRewardAdListener. showRewardAd shows a
 * progress spinner while the ad loads and closes it on either outcome. It shows a toast when
 * loading fails or returns no ads. The dialog carries the ad, a creation timestamp and the
 * caller's callback, so the listener can build a click id and notify the caller.
 */
package calmevex.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalbero.ads.model.AdSize;
import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.ads.view.LYNativeAdView;
import com.jalbero.tasks.R;
import com.jalbero.tasks.utils.LYAdConfigUtils;

import java.util.List;

import calmevex.util.AppUtils;

public class VideoRewardDialog extends AnimatedDialog implements View.OnClickListener {

    public ViewGroup adContainer;
    /**
     * The ad placed in adContainer; showRewardAd sets it before the dialog is shown.
     */
    public NativeAdInfo adInfo;
    /**
     * Milliseconds since the epoch as a decimal string, set when the ad arrives;
     * VideoRewardAdListener hashes it into the task click id.
     */
    public String timestamp;
    /**
     * Passed through to VideoRewardAdListener, which checks it for null and casts it to
     * ShortVideoHelper.VideoRewardListener.
     */
    public RewardCallback callback;

    public VideoRewardDialog(Context context, RewardCallback callback) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.callback = callback;

        //判断设备版本号，5.0以上版本开启状态栏透明化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 取消设置透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 内容布局延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility((
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
            // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(this.context.getResources().getColor(R.color.transparent));

            View layoutRoot = findViewById(R.id.root_layout);
            if (layoutRoot != null) {
                layoutRoot.setFitsSystemWindows(false);
            }
        }

        // Back presses and outside touches do not close it, so the dialog ends only through the
        // close button or an ad click.
        setCancelOnTouch(false);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.ly_dialog_video_reward, null);

        view.findViewById(R.id.iv_close).setOnClickListener(this);
        adContainer = view.findViewById(R.id.ad_container);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the close button are ignored.
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    public static void showRewardAd(Activity activity, RewardCallback callback) {
        // Shown for the length of the ad request; both load callbacks dismiss it first, so it
        // closes whichever way the request ends.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("");
        progressDialog.show();

        LYNativeAdView nativeAdView = new LYNativeAdView(activity, LYAdConfigUtils.getAdId(activity, ""),
                new LYNativeAdView.OnAdLoadListener() {
                    @Override
                    public void onAdLoadFail(String message) {
                        progressDialog.dismiss();
                        AppUtils.showToast(activity, "");
                    }

                    @Override
                    public void onAdLoadSucceed(List<NativeAdInfo> nativeAdInfoList) {
                        progressDialog.dismiss();

                        // An empty result is treated like a failure: only a toast appears and no
                        // dialog is built.
                        if (nativeAdInfoList.size() > 0) {
                            // The constructor binds adContainer through createContentView, and the
                            // lines below depend on that.
                            VideoRewardDialog dialog = new VideoRewardDialog(activity, callback);

                            NativeAdInfo adInfo = nativeAdInfoList.get(0);
                            dialog.adInfo = adInfo;
                            dialog.timestamp = String.valueOf(System.currentTimeMillis());

                            dialog.adContainer.setVisibility(View.VISIBLE);
                            // Cleared first so the container holds exactly this one ad view.
                            dialog.adContainer.removeAllViews();
                            dialog.adContainer.addView(dialog.adInfo.adViewGroup);

                            // Attached before show, so no click on the ad can arrive without a
                            // handler.
                            dialog.adInfo.setOnAdShowListener(new VideoRewardAdListener(dialog));

                            adInfo.adRender();

                            dialog.show();
                        } else {
                            AppUtils.showToast(activity, "");
                        }
                    }
                });

        nativeAdView.setAdSize(new AdSize(330, 0));
        nativeAdView.loadAd(1);
    }

    public interface RewardCallback {
    }
}
