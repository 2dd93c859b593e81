/*
 * Shows a list of withdrawal records, one row each with time, amount and a status tag. Each
 * holder's three text views are found once when it is created. Binding writes ctime as it is and
 * formats fee through the money_yuan string. It then chooses the tag's text, text color and
 * outline from status.
 */
package calmevex.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.base.utils.LYDesignUtils;
import com.jalbero.tasks.R;
import com.jalbero.tasks.model.LYWithdrawalsInfo;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, so both share one list
     * object and changes need a notify call before rows reflect them.
     */
    public List<LYWithdrawalsInfo> withdrawals = new ArrayList<>();
    // layout resource used for every item
    public int layoutRes;
    public Context context;

    public WithdrawalAdapter(Context context, int layoutRes, List<LYWithdrawalsInfo> datas) {
        this.context = context;
        this.withdrawals = datas;
        this.layoutRes = layoutRes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params without attaching, because RecyclerView adds
        // the view itself.
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        WithdrawalViewHolder viewHolder = new WithdrawalViewHolder(view);
        viewHolder.dateView = view.findViewById(R.id.tv_date);
        viewHolder.moneyView = view.findViewById(R.id.tv_money);
        viewHolder.stateView = view.findViewById(R.id.tv_state);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LYWithdrawalsInfo withdrawal = withdrawals.get(position);

        WithdrawalViewHolder viewHolder = (WithdrawalViewHolder) holder;
        viewHolder.dateView.setText(withdrawal.ctime);
        // fee is passed as a format argument to money_yuan, so its display depends on that
        // string's placeholder.
        viewHolder.moneyView.setText(context.getString(R.string.money_yuan, withdrawal.fee));

        // 0 = under review, 1 = credited, anything else = failed
        if (withdrawal.status == 0) {
            viewHolder.stateView.setText("审核中");
            viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.secondary_textcolor_3));
            // In each branch the outline uses the same color as the text, with stroke 0.5f and
            // radius argument 4, so the tag's border and label always match.
            viewHolder.stateView.setBackground(LYDesignUtils.createStrokeDrawable(context, context.getResources().getColor(R.color.secondary_textcolor_3), 0.5f, 4));
        } else if (withdrawal.status == 1) {
            viewHolder.stateView.setText("已到账");
            viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.yellow));
            viewHolder.stateView.setBackground(LYDesignUtils.createStrokeDrawable(context, context.getResources().getColor(R.color.yellow), 0.5f, 4));
        } else {
            viewHolder.stateView.setText("提现失败");
            viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.red));
            viewHolder.stateView.setBackground(LYDesignUtils.createStrokeDrawable(context, context.getResources().getColor(R.color.red), 0.5f, 4));
        }
    }

    @Override
    public int getItemCount() {
        // Follows the shared list's size.
        return withdrawals.size();
    }

    public class WithdrawalViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView;
        public TextView moneyView;
        public TextView stateView;

        public WithdrawalViewHolder(View itemView) {
            super(itemView);
        }
    }
}
