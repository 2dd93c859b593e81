/*
 * Shows the junk categories stored in ResponseCache under the title passed in the intent, sorted
 * with ItemDescComparator, one row each with formatted size, name and a fixed file icon. The cache
 * holds the list through a WeakReference, so a collected or missing entry gives an empty list.
 */
package com.jalbero.tasks.clean.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.base.utils.LYFormatUtils;
import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import calmevex.cache.ResponseCache;
import calmevex.model.JunkCategory;
import calmevex.g.ItemDescComparator;
import calmevex.util.AppUtils;

public class RubbishDetailActivity extends LYBaseFragmentActivity {

    public RubbishAdapter adapter;
    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_ly_activity_rubbish_detail);
        // title is assigned only in initViewAndEvent, so this shows whatever it holds at this
        // point, null if that method has not run yet.
        AppUtils.showTitle(activity, title);
    }

    @Override public void initViewAndEvent() {
        title = getIntent().getStringExtra("title");
        // If garbage collection has cleared the weak reference, get() returns null and the screen
        // shows an empty list.
        WeakReference<Object> ref = ResponseCache.instance.entries.get(title);
        // The cached value is cast without a check; anything other than a List of JunkCategory
        // would fail here or when read.
        List<JunkCategory> items = (List<JunkCategory>) (ref != null ? ref.get() : null);
        if (items == null) {
            items = new ArrayList<>();
        }
        // Sorts the cached list in place, so the entry in ResponseCache is reordered too.
        Collections.sort(items, new ItemDescComparator());
        RecyclerView recyclerView = findViewById(R.id.rv_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RubbishAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    public class RubbishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<JunkCategory> items;

        public RubbishAdapter(List<JunkCategory> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.clean_ly_item_rubbish, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            JunkCategory item = items.get(position);
            itemViewHolder.sizeView.setText(LYFormatUtils.formatBytesInByte(item.size));
            itemViewHolder.titleView.setText(item.name);
            itemViewHolder.iconView.setImageResource(R.drawable.clean_icon_file);
            itemViewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // items is never null, because initViewAndEvent replaces a missing list with an empty
            // one.
            return items.size();
        }

        /**
         * Looks up the four row views once per inflated row so onBindViewHolder only sets their
         * contents.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView, sizeView;
            public ImageView iconView;
            public View contentView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                sizeView = itemView.findViewById(R.id.tv_size);
                iconView = itemView.findViewById(R.id.iv_icon);
                contentView = itemView.findViewById(R.id.content_view);
            }
        }
    }
}
