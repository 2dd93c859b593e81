package calmevex.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbero.tasks.R;

/**
 * A tip with one OK button, e.g. how many more sign-in days a withdrawal needs.
 */
public class LoginTimesTipsDialog extends AnimatedDialog implements View.OnClickListener {

    public TextView contentText;

    public LoginTimesTipsDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        setCancelOnTouch(true);
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.ly_dialog_withdrawals_tips, null);
        contentText = view.findViewById(R.id.tv_message);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
