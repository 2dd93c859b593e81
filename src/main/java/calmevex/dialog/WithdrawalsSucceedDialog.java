/*
 * Shows a withdrawal-success popup that cannot be cancelled, with a light image, a text view for
 * the withdrawal and a native ad container. createContentView binds those views and starts the ad
 * load, whose listener puts a random ad into the container. The class never creates rotateAnimator
 * itself; if one is assigned and still running, onDismissed cancels it. A click on the OK or close
 * view dismisses the dialog.
 */
package calmevex.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbero.ads.model.AdSize;
import com.jalbero.ads.view.LYNativeAdView;
import com.jalbero.tasks.R;
import com.jalbero.tasks.utils.LYAdConfigUtils;

/**
 * 功能: 提现成功的弹窗
 */

public class WithdrawalsSucceedDialog extends AnimatedDialog implements View.OnClickListener {

    /**
     * Bound in createContentView; public so code holding the dialog can fill the text and animate
     * the light.
     */
    public ImageView lightImage;
    /**
     * Stays null unless set from outside, so onDismissed checks for null before cancelling.
     */
    public AnimatorSet rotateAnimator;
    public TextView withdrawalsText;
    public ViewGroup adContainer;

    public WithdrawalsSucceedDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);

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

        // Back presses and outside touches are turned off, so the dialog stays until OK or close
        // is clicked.
        setCancelOnTouch(false);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.ly_dialog_withdrawals_succeed, null);

        view.findViewById(R.id.iv_close).setOnClickListener(this);
        adContainer = view.findViewById(R.id.ad_container);
        lightImage = view.findViewById(R.id.dialog_img_light);
        withdrawalsText = view.findViewById(R.id.tv_withdrawals);

        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);

        //设置广告信息
        LYNativeAdView nativeAdView = new LYNativeAdView(context, LYAdConfigUtils.getAdId(context, "feeds"), new WithdrawalsSucceedAdListener(this));
        nativeAdView.setAdSize(new AdSize(310, 0));
        nativeAdView.loadAd(1);
        return view;
    }

    @Override
    public void onDismissed() {
        // Stops an endless animation once the dialog is gone; a finished or missing animator is
        // left alone.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Every registered view, OK and close alike, simply closes the dialog.
        dismiss();
    }
}
