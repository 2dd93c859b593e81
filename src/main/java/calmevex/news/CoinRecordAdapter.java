/*
 * Binds coin records to rows inflated from the given layout, which must contain the group, name,
 * time and coin text views. A row shows its day header only when its group differs from the row
 * above, so the list must already be ordered by day. Coins above zero get a plus sign and red
 * text, while zero and negative amounts show as they are in the secondary colour.
 */
package calmevex.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.tasks.R;
import com.jalbero.tasks.model.LYCoinItem;

import java.util.List;

/**
 * Lists coin records with title, time and coins; the day shows above the first record of each day.
 */
public class CoinRecordAdapter extends RecyclerView.Adapter<CoinRecordAdapter.CoinViewHolder> {

    /**
     * The adapter keeps this list as given. After changing it, notify the adapter.
     */
    public List<LYCoinItem> data;
    public int layoutRes;
    public Context context;

    public CoinRecordAdapter(Context context, int layoutRes, List<LYCoinItem> data) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.data = data;
    }

    @Override
    public CoinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CoinViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(CoinViewHolder holder, int position) {
        LYCoinItem item = data.get(position);
        // For example, groups A, A, B: position 0 shows A, position 1 hides its header because it
        // equals A, and position 2 shows B.
        boolean firstOfDay = position == 0 || !TextUtils.equals(item.group, data.get(position - 1).group);
        holder.groupView.setVisibility(firstOfDay ? View.VISIBLE : View.GONE);
        holder.groupView.setText(item.group);
        holder.titleView.setText(item.title);
        holder.timeView.setText(item.date);
        // 5 becomes "+5", 0 stays "0" and -3 stays "-3".
        holder.coinView.setText(item.coin > 0 ? "+" + item.coin : String.valueOf(item.coin));
        holder.coinView.setTextColor(context.getResources().getColor(item.coin > 0 ? R.color.red : R.color.secondary_textcolor));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class CoinViewHolder extends RecyclerView.ViewHolder {
        public TextView groupView;
        public TextView titleView;
        public TextView timeView;
        public TextView coinView;

        public CoinViewHolder(View itemView) {
            super(itemView);
            groupView = itemView.findViewById(R.id.tv_group);
            titleView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            coinView = itemView.findViewById(R.id.tv_coin);
        }
    }
}
