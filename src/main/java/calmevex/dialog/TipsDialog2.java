/*
 * Shows a two-button tips popup and, once it closes, acts on which button closed it. The left
 * button only closes it, while the right button calls a named JavaScript callback in a web view.
 * onClick records the clicked view and dismisses. onDismissed reads that record, runs the matching
 * action and clears it. The constructor leaves the dialog cancelable, and a dismissal without a
 * click finds no recorded view, so it triggers nothing.
 */
package calmevex.dialog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalbero.tasks.R;
import com.jalbero.tasks.js.JSBridgeUtils;

public class TipsDialog2 extends AnimatedDialog implements View.OnClickListener {

    /**
     * Set by onClick just before dismissing and cleared in onDismissed; null means the dialog
     * closed without a button click.
     */
    public View clickedView;
    /**
     * When not null, this must be a JSBridgeUtils.TipsDialogListener, because onDismissed casts it
     * without a check.
     */
    public TipsCallback listener;
    public TextView titleText;
    public TextView messageText;
    public TextView leftButton;
    public TextView rightButton;

    public TipsDialog2(Context context, TipsCallback listener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.listener = listener;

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
    }

    @Override
    public View createContentView() {
        View layout = LayoutInflater.from(context).inflate(R.layout.ly_dialog_tips, null);
        titleText = layout.findViewById(R.id.tv_title);
        messageText = layout.findViewById(R.id.tv_message);
        leftButton = layout.findViewById(R.id.btn_left);
        rightButton = layout.findViewById(R.id.btn_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onDismissed() {
        if (clickedView != null) {
            if (R.id.btn_left == clickedView.getId()) {
                // 左侧按钮只关闭弹窗
            } else if (R.id.btn_right == clickedView.getId()) {
                if (listener != null) {
                    // 右侧按钮回调 JS 方法
                    JSBridgeUtils.TipsDialogListener jsListener = (JSBridgeUtils.TipsDialogListener) listener;
                    // A null or empty callback name skips the call, so JavaScript is invoked only
                    // when the page supplied a function name.
                    if (!TextUtils.isEmpty(jsListener.callbackName)) {
                        JSBridgeUtils.callJS(jsListener.webView, jsListener.callbackName, "");
                    }
                }
            }
        }

        // Clearing it means a later dismissal, such as after the dialog is shown again, does not
        // replay this button's action.
        clickedView = null;
    }

    @Override
    public void onClick(View v) {
        // Recorded before dismiss so that onDismissed can tell which button closed the dialog.
        clickedView = v;
        dismiss();
    }

    /**
     * Has no methods; the only use in this file is the cast to JSBridgeUtils.TipsDialogListener in
     * onDismissed.
     */
    public interface TipsCallback {
    }
}
