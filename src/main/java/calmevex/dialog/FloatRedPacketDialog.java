package calmevex.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.model.LYTaskInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import calmevex.task.TaskCommitter;
import calmevex.util.AppUtils;

/** The floating red packet (task 10): claiming commits the task and starts the wait for the next one. */
public class FloatRedPacketDialog extends AnimatedDialog implements View.OnClickListener {

    public static final String KEY_NEXT_TIME = "float_redpacket_next_time";
    public static final String KEY_DAY = "float_redpacket_day";
    /** Wait between two red packets. */
    public static final long INTERVAL_MS = 10 * 60 * 1000L;

    public Activity activity;
    public TextView rewardText;
    public TextView coinText;

    public FloatRedPacketDialog(Activity activity) {
        super(activity, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.activity = activity;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.ly_dialog_float_redpacket, null);
        rewardText = view.findViewById(R.id.tv_redpacket_reward);
        coinText = view.findViewById(R.id.tv_redpacket_coin);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.btn_redpacket_open).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_redpacket_open) {
            String clickId = LYMd5.md5("float_redpacket_" + System.currentTimeMillis() + LYTaskManager.instance.getUserInfo().user_id);
            new TaskCommitter(activity).commitTask(LYTaskInfo.task_float_redpacket, clickId, 0, new TaskCommitter.CommitCallback() {
                @Override
                public void onReward(int taskType, int reward) {
                    LYConfigUtils.setLong(activity, KEY_NEXT_TIME, LYTaskManager.instance.webTime + INTERVAL_MS);
                    TaskSucceedDialog.showSucceed(activity, reward);
                }

                @Override
                public void onFailure(int taskType, String message) {
                    AppUtils.showToast(activity, message);
                }
            });
        }
        dismiss();
    }

    /** Time left before the next red packet can be claimed; zero or less means now. */
    public static long getRemaining(Context context) {
        return LYConfigUtils.getLong(context, KEY_NEXT_TIME) - LYTaskManager.instance.webTime;
    }

    /** On the first network time of a new day the wait is cleared. */
    public static void resetIfNewDay(Context context) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(LYTaskManager.instance.webTime));
        if (!day.equals(LYConfigUtils.getString(context, KEY_DAY))) {
            LYConfigUtils.setLong(context, KEY_NEXT_TIME, 0);
            LYConfigUtils.setString(context, KEY_DAY, day);
        }
    }
}
