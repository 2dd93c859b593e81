/*
 * Builds a RecyclerView list for a finished cleaning screen: two shortcut rows that open other
 * tool screens, followed by one row per native ad. The constructor fills the shared items list
 * once. onCreateViewHolder inflates the same layout for every row. onBindViewHolder then shows
 * either the ad container or the shortcut content in that layout, depending on whether the item
 * carries an ad.
 */
package calmevex.f;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.tasks.R;
import com.jalbero.tasks.clean.activity.CpuCoolerActivity;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;
import com.jalbero.tasks.clean.activity.MemoryBoostActivity;

import java.util.ArrayList;
import java.util.List;

import calmevex.model.NativeAdItem;

public class CleanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Shortcut rows come first and ads follow, in the order the constructor adds them; every
     * position in this list maps directly to an adapter position.
     */
    public List<NativeAdItem> items = new ArrayList<>();
    public Context context;

    /**
     * from chooses the two shortcuts: 0 gives memory boost and CPU cooler, 1 gives junk clean and
     * CPU cooler, and any other value gives junk clean and memory boost. ads must be non-null.
     * With from=1 and three ads the list holds five rows, with the ads at positions 2 to 4.
     */
    public CleanResultAdapter(final Context context, int from, List<NativeAdInfo> ads) {
        this.context = context;

        items.clear();

        if(from == 0){
            NativeAdItem boost = new NativeAdItem();
            boost.title = context.getResources().getString(R.string.cpu_list_1_title);
            boost.subtitle = context.getResources().getString(R.string.cpu_list_1_content);
            boost.iconRes = R.drawable.clean_ad_boost;
            boost.intent = new Intent(context, MemoryBoostActivity.class);

            items.add(boost);

            NativeAdItem cooler = new NativeAdItem();
            cooler.title = context.getResources().getString(R.string.cpu_list_2_title);
            cooler.subtitle = context.getResources().getString(R.string.cpu_list_2_content);
            cooler.iconRes = R.drawable.clean_ad_cooler;
            cooler.intent = new Intent(context, CpuCoolerActivity.class);

            items.add(cooler);
        }else if(from == 1){
            NativeAdItem clean = new NativeAdItem();
            clean.title = context.getResources().getString(R.string.cpu_list_0_title);
            clean.subtitle = context.getResources().getString(R.string.cpu_list_0_content);
            clean.iconRes = R.drawable.clean_ad_clean;
            clean.intent = new Intent(context, JunkCleanActivity.class);

            items.add(clean);

            NativeAdItem cooler = new NativeAdItem();
            cooler.title = context.getResources().getString(R.string.cpu_list_2_title);
            cooler.subtitle = context.getResources().getString(R.string.cpu_list_2_content);
            cooler.iconRes = R.drawable.clean_ad_cooler;
            cooler.intent = new Intent(context, CpuCoolerActivity.class);

            items.add(cooler);

        }else{
            NativeAdItem clean = new NativeAdItem();
            clean.title = context.getResources().getString(R.string.cpu_list_0_title);
            clean.subtitle = context.getResources().getString(R.string.cpu_list_0_content);
            clean.iconRes = R.drawable.clean_ad_clean;
            clean.intent = new Intent(context, JunkCleanActivity.class);

            items.add(clean);

            NativeAdItem boost = new NativeAdItem();
            boost.title = context.getResources().getString(R.string.cpu_list_1_title);
            boost.subtitle = context.getResources().getString(R.string.cpu_list_1_content);
            boost.iconRes = R.drawable.clean_ad_boost;
            boost.intent = new Intent(context, MemoryBoostActivity.class);

            items.add(boost);

        }

        // Ad rows set only adInfo, and a non-null adInfo is how onBindViewHolder tells them apart
        // from shortcut rows.
        for(NativeAdInfo adInfo : ads) {
            NativeAdItem item = new NativeAdItem();
            item.adInfo = adInfo;

            items.add(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so a row's id follows its index rather than its content.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ResultViewHolder.
        ResultViewHolder ph = (ResultViewHolder) holder;
        final NativeAdItem item = items.get(position);
        if(item.adInfo != null) {
            ph.adContainer.setVisibility(View.VISIBLE);
            ph.contentView.setVisibility(View.GONE);

            // If this holder already shows this ad's view, the method returns early, so the view
            // is not detached, re-added or rendered again.
            if(ph.adContainer.getChildCount() > 0 && ph.adContainer.getChildAt(0) == item.adInfo.adViewGroup)
                return;

            // A recycled holder may still contain another ad's view, which has to be cleared
            // before the new one goes in.
            if (ph.adContainer.getChildCount() > 0){
                ph.adContainer.removeAllViews();
            }

            // An Android view can have only one parent, and addView throws if the ad view is still
            // attached elsewhere, for example to a holder it was bound to before recycling.
            if(item.adInfo.adViewGroup.getParent() != null) {
                ((ViewGroup)item.adInfo.adViewGroup.getParent()).removeView(item.adInfo.adViewGroup);
            }

            ph.adContainer.addView(item.adInfo.adViewGroup);
            // adRender runs only once the ad view is attached to this row's container.
            item.adInfo.adRender();
        }else{
            ph.title.setText(item.title);
            ph.desc.setText(item.subtitle);
            ph.icon.setImageResource(item.iconRes);

            ph.adContainer.setVisibility(View.GONE);
            ph.contentView.setVisibility(View.VISIBLE);

            // A new listener is set on every bind, so a recycled holder opens its current item's
            // intent, not the intent of the item it showed last.
            ph.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(item.intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.clean_ly_item_clean_result, viewGroup, false);
        return new ResultViewHolder(view);
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder{

        public View contentView;
        public ViewGroup adContainer;
        public ImageView icon;
        public TextView title;
        public TextView desc;

        public ResultViewHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.content_view);
            adContainer = itemView.findViewById(R.id.ad_container);
            icon = itemView.findViewById(R.id.iv_image);
            title = itemView.findViewById(R.id.tv_title);
            desc = itemView.findViewById(R.id.tv_desc);
        }
    }
}
