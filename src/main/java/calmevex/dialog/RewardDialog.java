package calmevex.dialog;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbero.tasks.R;

/** The sign-in reward: the coins over a turning light, in the task-success layout without its ad. */
public class RewardDialog extends AnimatedDialog implements View.OnClickListener {

    public TextView coinText;
    public ImageView lightImage;
    public AnimatorSet animatorSet;

    public RewardDialog(Activity activity) {
        super(activity, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.ly_dialog_task_succeed, null);
        coinText = view.findViewById(R.id.tv_task_gold);
        lightImage = view.findViewById(R.id.dialog_img_light);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.btn_task_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDismissed() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
