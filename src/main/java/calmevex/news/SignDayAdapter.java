/*
 * Binds sign-in days to cells sized to split the screen width, each showing its day number and
 * reward, with the selected state marking signed days. The first unsigned day after a run of
 * signed ones is the next day to sign. If the user's signStatus is not 1, that cell gets an
 * endless scale pulse. Only one pulse is ever made per adapter: animatorSet is created once and
 * left for the wall to cancel.
 */
package calmevex.news;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.model.LYSignDay;

import java.util.List;

/**
 * The 7-day sign-in strip, seven cells across. While today is not signed, the next day to sign pulses
 * (animatorSet, started and cancelled by the wall).
 */
public class SignDayAdapter extends RecyclerView.Adapter<SignDayAdapter.DayHolder> {

    public Activity activity;
    public List<LYSignDay> days;
    /**
     * Stays null until a pulse starts. Once it is set, no other cell starts one.
     */
    public AnimatorSet animatorSet;

    public SignDayAdapter(Activity activity, List<LYSignDay> days) {
        this.activity = activity;
        this.days = days;
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.ly_item_sign_day, parent, false);
        // Seven cells share the width minus 24 dp. For example, a 1080 px screen at density 3
        // loses 72 px, giving (1080 - 72) / 7 = 144 px per cell.
        view.getLayoutParams().width = (LYDeviceUtils.getDeviceWidth(activity) - LYDeviceUtils.dip2px(activity, 24)) / 7;
        return new DayHolder(view);
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        LYSignDay day = days.get(position);
        holder.dayText.setText("第" + day.day + "天");
        holder.rewardText.setText("+" + day.reward);
        holder.itemView.setSelected(day.isSign);
        // For example, signed, signed, unsigned, unsigned: only position 2 is next. With nothing
        // signed, position 0 is next.
        boolean next = !day.isSign && (position == 0 || days.get(position - 1).isSign);
        if (next && LYTaskManager.instance.getUserInfo().signStatus != 1 && animatorSet == null) {
            // Each axis goes from 1 to 0.9 and back to 1 over the set's 1000 ms, repeating without
            // end.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(holder.itemView, "scaleX", 1, 0.9f, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(holder.itemView, "scaleY", 1, 0.9f, 1);
            scaleX.setRepeatCount(ValueAnimator.INFINITE);
            scaleY.setRepeatCount(ValueAnimator.INFINITE);
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(1000);
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.start();
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public static class DayHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView rewardText;

        public DayHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tv_sign_day_num);
            rewardText = itemView.findViewById(R.id.tv_sign_day_reward);
        }
    }
}
