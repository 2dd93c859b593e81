/*
 * Shows a popup that cannot be cancelled, with a gold amount, a spinning light image and a native
 * ad loaded into its ad container. The static showSucceed builds the dialog and fills the gold
 * text. It then starts an endless rotation on the light image before showing the dialog, and
 * onDismissed cancels that rotation. Every click on a registered view just dismisses the dialog.
 */
package calmevex.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbero.ads.model.AdSize;
import com.jalbero.ads.view.LYNativeAdView;
import com.jalbero.tasks.R;
import com.jalbero.tasks.utils.LYAdConfigUtils;

public class TaskSucceedDialog extends AnimatedDialog implements View.OnClickListener {

    public ImageView lightImage;
    public AnimatorSet rotateAnimator;
    public TextView goldText;
    /**
     * Assigned in createContentView before the ad load starts, so it is already set when the load
     * is requested.
     */
    public ViewGroup adContainer;

    public TaskSucceedDialog(Context context) {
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

        // With cancelling off, back presses and outside touches leave the dialog open, so only the
        // OK and close views can close it.
        setCancelOnTouch(false);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.ly_dialog_task_succeed, null);

        view.findViewById(R.id.iv_close).setOnClickListener(this);
        adContainer = view.findViewById(R.id.ad_container);
        lightImage = view.findViewById(R.id.dialog_img_light);
        goldText = view.findViewById(R.id.tv_task_gold);

        view.findViewById(R.id.btn_task_ok).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);

        //设置广告信息
        LYNativeAdView nativeAdView = new LYNativeAdView(context, LYAdConfigUtils.getAdId(context, "feeds"), new TaskSucceedAdListener(this));
        nativeAdView.setAdSize(new AdSize(310, 0));
        nativeAdView.loadAd(1);
        return view;
    }

    @Override
    public void onDismissed() {
        // Cancelling stops the infinite rotation so it does not keep animating a view that is
        // gone; rotateAnimator stays null when the dialog was not built through showSucceed.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public static void showSucceed(Context context, int gold) {
        // The constructor must already have bound goldText and lightImage through
        // createContentView, because they are used right after it returns.
        TaskSucceedDialog dialog = new TaskSucceedDialog(context);
        dialog.goldText.setText(String.format("", gold));

        dialog.rotateAnimator = new AnimatorSet();

        // One full turn from 0 to 360 degrees every 3000 ms is a steady 120 degrees per second
        // with the linear interpolator below; INFINITE with RESTART jumps back to 0 each cycle, so
        // the spin never stops on its own.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(dialog.lightImage, "rotation", 0.0F, 360.0F).setDuration(3000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setRepeatMode(ValueAnimator.RESTART);

        dialog.rotateAnimator.playTogether(rotation);
        // Without a linear interpolator each turn would ease in and out, so the spin would visibly
        // slow and pause once per cycle.
        dialog.rotateAnimator.setInterpolator(new LinearInterpolator());
        dialog.rotateAnimator.start();
        // The animation is started before show, so the light is already turning when the dialog
        // appears.
        dialog.show();
    }
}
