package calmevex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/**
 * Base of the SDK's dialogs: the subclass's content view (built during this constructor) sits at gravity over a
 * full-window background of bgColorRes. Animation style 1 scales the content in when shown.
 */
public abstract class AnimatedDialog extends Dialog {

    public Context context;
    public View contentView;
    public int animStyle;
    public boolean cancelOnTouch;

    public AnimatedDialog(Context context, int themeResId, int gravity, int width, int height, int animStyle, boolean cancelOnTouch, int bgColorRes) {
        super(context, themeResId);
        this.context = context;
        this.animStyle = animStyle;
        this.cancelOnTouch = cancelOnTouch;
        FrameLayout background = new FrameLayout(context);
        background.setBackgroundColor(context.getResources().getColor(bgColorRes));
        background.setOnClickListener(v -> {
            if (this.cancelOnTouch) dismiss();
        });
        contentView = createContentView();
        contentView.setClickable(true);
        background.addView(contentView, new FrameLayout.LayoutParams(width, height, gravity));
        setContentView(background, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public abstract View createContentView();

    /** Runs on every dismiss, whatever dismiss listener a caller sets. */
    public void onDismissed() {
    }

    public void setCancelOnTouch(boolean cancelOnTouch) {
        this.cancelOnTouch = cancelOnTouch;
    }

    @Override
    public void show() {
        super.show();
        if (animStyle == 1) {
            ScaleAnimation scale = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(200);
            contentView.startAnimation(scale);
        }
    }

    @Override
    public void dismiss() {
        onDismissed();
        super.dismiss();
    }
}
