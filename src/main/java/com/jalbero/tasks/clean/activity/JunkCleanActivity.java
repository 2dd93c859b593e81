/*
 * Scans external storage for junk, lists it in four selectable groups, deletes the selected paths
 * and then shows a result screen and any pending ads. After the first layout, two threads run
 * JunkScanTask and ResidualScanTask with this activity. scanSystemJunk, scanResidualJunk and
 * collectApkFiles fill groups by fixed index, while updateSizeText shows the running total.
 * checkScanFinished hands off to the UI once both done flags are set. GroupAdapter and
 * ChildAdapter keep each group's selectedSize in step with its checkboxes, and that sum drives the
 * clean button. CleanThread walks the same groups, deletes the checked paths, and ends with the
 * result animation and ad display.
 */
package com.jalbero.tasks.clean.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.ads.view.LYFullVideoView;
import com.jalbero.ads.view.LYNativeAdView;
import com.jalbero.ads.view.LYRewardVideoView;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.base.utils.LYFormatUtils;
import com.jalbero.base.utils.LYPackageUtils;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragmentActivity;
import com.jalbero.tasks.clean.view.RippleView;
import com.jalbero.tasks.clean.view.RotateLoadingView;
import com.jalbero.tasks.utils.LYAdConfigUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import calmevex.cache.FileSizeUtil;
import calmevex.cache.ResponseCache;
import calmevex.cooler.JunkCleanFullVideoListener;
import calmevex.cooler.JunkCleanNativeAdListener;
import calmevex.cooler.JunkCleanRefreshTask;
import calmevex.cooler.JunkCleanRewardVideoListener;
import calmevex.cooler.JunkCleanRippleCallback;
import calmevex.cooler.JunkCleanSizeUpdateTask;
import calmevex.cooler.JunkScanTask;
import calmevex.cooler.ResidualScanTask;
import calmevex.g.SizeDescComparator;
import calmevex.model.JunkCategory;
import calmevex.model.JunkGroup;
import calmevex.model.JunkItem;
import calmevex.model.ResidualInfo;
import calmevex.util.AppUtils;

/**
 * 扫描项目垃圾
 */
public class JunkCleanActivity extends LYBaseFragmentActivity implements View.OnClickListener {

    /**
     * Holds the four JunkGroup entries. Their list order (system, cache, APK, residual) is what
     * the scanners' fixed indexes 0 and 3 rely on.
     */
    public GroupAdapter junkAdapter;
    /**
     * While true, group rows show a spinner and ignore clicks; checkScanFinished clears it once
     * both scans are done.
     */
    public boolean scanning = false;// 扫描某个类型垃圾文件
    /**
     * Set on the first clean click and cleared only when the result stage runs. While set, back
     * presses are ignored and another clean click cannot reload the ads.
     */
    public boolean cleaning = false;// 执行垃圾清理
    /**
     * Read by CleanThread to choose between sliding in the result layout first or ending the clean
     * and trying the ads right away.
     */
    public boolean adListReady = false;
    /**
     * Once true, finishWithResult reports RESULT_OK to the caller; CleanThread sets it when the
     * result stage begins.
     */
    public boolean returnResult = false;
    public TextView cleanButton;
    public TextView cleanSizeText;
    public TextView cleanUnitText;
    public TextView stopScanButton;
    public View scanLineView;
    /**
     * Created in the global-layout callback, so it stays null until the scan line has been
     * measured.
     */
    public ObjectAnimator scanAnimator;
    public View headerView;
    /**
     * Both done flags must be true, together with scanning, before checkScanFinished leaves the
     * scan state.
     */
    public boolean fileScanDone = false;
    public boolean residualScanDone = false;
    public RecyclerView adRecyclerView;// 广告列表
    /**
     * Running total of every category found, added to by both scanners and shown by
     * updateSizeText; it is not reduced when items are unchecked.
     */
    public long totalJunkSize;
    /**
     * Scan start time, which checkScanFinished compares against to enforce a five-second minimum
     * scan.
     */
    public long startTime;
    // 结果动画相关
    public RippleView rippleView;
    public View resultClickView;
    public View animLayout;
    public View resultLayout;
    public RotateLoadingView loadingView;
    public TextView cleanedSizeText;
    public TextView resultSizeText;
    /**
     * Set by onDestroy or by the stop button; collectApkFiles returns as soon as it sees it true.
     */
    public boolean finished;
    public List<NativeAdInfo> nativeAds;
    public LYFullVideoView fullVideoAd;
    public LYRewardVideoView rewardVideoAd;
    /**
     * Each pending flag marks an ad waiting to be shown. Whichever path shows that ad clears its
     * flag, so each ad is shown once.
     */
    public boolean showFullVideoPending;
    public boolean showRewardVideoPending;
    public boolean adShowing;
    /**
     * 保存扫描好的APK文件路径
     */
    public List<String> scannedApkPaths = new ArrayList<String>();

    /**
     * Each static setter writes one field and returns the same value, so callers outside the class
     * can set and test a flag in one expression.
     */
    public static boolean setFileScanDone(JunkCleanActivity activity, boolean done) {
        activity.fileScanDone = done;
        return done;
    }

    public static boolean setResidualScanDone(JunkCleanActivity activity, boolean done) {
        activity.residualScanDone = done;
        return done;
    }

    public static boolean setShowFullVideoPending(JunkCleanActivity activity, boolean pending) {
        activity.showFullVideoPending = pending;
        return pending;
    }

    public static boolean setShowRewardVideoPending(JunkCleanActivity activity, boolean pending) {
        activity.showRewardVideoPending = pending;
        return pending;
    }

    public static boolean setAdListReady(JunkCleanActivity activity, boolean ready) {
        activity.adListReady = ready;
        return ready;
    }

    public static boolean setReturnResult(JunkCleanActivity activity, boolean returnResult) {
        activity.returnResult = returnResult;
        return returnResult;
    }

    public static boolean setCleaning(JunkCleanActivity activity, boolean cleaning) {
        activity.cleaning = cleaning;
        return cleaning;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.clean_ly_activity_junk_clean);
        AppUtils.showTitleWithBack(this.activity, R.string.activity_junk_clean);

        // The back arrow goes through onBackAction like the system back key, so both obey the
        // cleaning lock and the pending ads.
        this.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Binds the header, button and result views and builds the four empty groups. It defers the
     * scan until the scan line has been laid out, so its width is known.
     */
    @Override
    public void initViewAndEvent() {
        headerView = this.findViewById(R.id.rl_header);
        this.cleanSizeText = findViewById(R.id.tv_clean_size);
        this.cleanUnitText = findViewById(R.id.tv_clean_unit);
        this.cleanButton = findViewById(R.id.btn_clean);
        this.stopScanButton = findViewById(R.id.btn_stop_scan);
        this.cleanButton.setOnClickListener(this);
        this.stopScanButton.setOnClickListener(this);
        this.resultClickView = this.findViewById(R.id.ll_result);
        this.resultClickView.setOnClickListener(this);
        this.animLayout = findViewById(R.id.ll_anim_layout);
        this.resultLayout = findViewById(R.id.ll_result_layout);
        this.rippleView = findViewById(R.id.ripple_view);
        this.loadingView = findViewById(R.id.rotate_loading);
        this.cleanedSizeText = findViewById(R.id.tv_cleand_size);
        // 广告相关
        resultSizeText = this.findViewById(R.id.tv_result_2);

        // 初始化广告列表
        adRecyclerView = this.findViewById(R.id.rv_ad);

        // The outer list always holds exactly the four groups added below, so its row count never
        // changes.
        RecyclerView junkListView = this.findViewById(R.id.rv_list);
        junkListView.setHasFixedSize(true);
        junkListView.setLayoutManager(new LinearLayoutManager(this.context));
        List<JunkGroup> groups = new ArrayList<JunkGroup>();
        // A group's type field holds its icon drawable id, which onBindViewHolder passes straight
        // to setImageResource.
        JunkGroup systemGroup = new JunkGroup();
        systemGroup.type = R.drawable.clean_junk_system;
        systemGroup.title = this.context.getString(R.string.junk_system);
        groups.add(systemGroup);
        JunkGroup cacheGroup = new JunkGroup();
        cacheGroup.type = R.drawable.clean_junk_cache;
        cacheGroup.title = this.context.getString(R.string.junk_cache);
        groups.add(cacheGroup);
        JunkGroup apkGroup = new JunkGroup();
        apkGroup.type = R.drawable.clean_junk_apk;
        apkGroup.title = this.context.getString(R.string.junk_apk);
        groups.add(apkGroup);
        JunkGroup residualGroup = new JunkGroup();
        residualGroup.type = R.drawable.clean_junk_residual;
        residualGroup.title = this.context.getString(R.string.junk_residual);
        groups.add(residualGroup);
        this.junkAdapter = new GroupAdapter(groups);
        junkListView.setAdapter(junkAdapter);
        this.scanLineView = findViewById(R.id.view_scan_line);
        this.scanLineView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the animator and the scan threads
                        // start only once even though global layout fires repeatedly.
                        scanLineView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        int width = LYDeviceUtils.getDeviceWidth(context);
                        int lineWidth = scanLineView.getWidth();
                        scanLineView.setVisibility(View.VISIBLE);
                        // Slides the line from fully off the left edge to half its width past the
                        // right edge minus its width. With a 1080 px screen and a 200 px line it
                        // moves from -200 to 980, restarting every 1600 ms forever.
                        scanAnimator = ObjectAnimator.ofFloat(
                                scanLineView,
                                "translationX",
                                -lineWidth, width - lineWidth / 2);
                        scanAnimator.setDuration(1600);
                        scanAnimator
                                .setInterpolator(new AccelerateInterpolator(1.1f));
                        scanAnimator
                                .setRepeatMode(ObjectAnimator.RESTART);
                        scanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                        scanAnimator.start();
                        // 开始扫描
                        JunkCleanActivity.this.startTime = System.currentTimeMillis();
                        // The adapter is refreshed after scanning is set, so every row switches to
                        // its spinner before any results arrive.
                        scanning = true;
                        fileScanDone = false;
                        residualScanDone = false;
                        if (junkAdapter != null) {
                            junkAdapter.notifyDataSetChanged();
                        }
                        // The file scan and the residual scan each run on their own thread, so
                        // the UI thread is never blocked by file access or by the minimum scan time.
                        new Thread(new JunkScanTask(JunkCleanActivity.this)).start();
                        new Thread(new ResidualScanTask(JunkCleanActivity.this)).start();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the activity finished so an ongoing APK folder scan stops at its next check.
        finished = true;
    }

    @Override
    public void onBackPressed() {
        // Routed through onBackAction so the system back key follows the same rules as the toolbar
        // arrow.
        onBackAction();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            this.onBackAction();
        } else if (id == R.id.btn_clean) {
            // Cleaning needs a nonzero selection. totalSize sums each group's selectedSize, so
            // with everything unchecked the button does nothing.
            if (junkAdapter.totalSize() > 0) {
                // 防止重复点击
                this.cleanButton.setEnabled(false);
                // 开始动画，加载广告、视频
                if (!this.cleaning) {
                    // The ads are created before the ripple starts so they can load during the
                    // animation. Each ad listener receives this activity.
                    this.cleaning = true;
                    // 初始化广告数据，广告即将展示
                    this.fullVideoAd = new LYFullVideoView(this.activity,
                            LYAdConfigUtils.getAdId(this.context, "full_video"),
                            new JunkCleanFullVideoListener(this));
                    this.fullVideoAd.loadAd(false);
                    // 初始化激励视频广告
                    this.rewardVideoAd = new LYRewardVideoView(this.activity,
                            LYAdConfigUtils.getAdId(this.context, "reward_video"),
                            new JunkCleanRewardVideoListener(this));
                    this.rewardVideoAd.loadRewardVideoAd(false, false);
                    // 加载信息流广告
                    LYNativeAdView nativeView = new LYNativeAdView(this.context,
                            LYAdConfigUtils.getAdId(this.context, "feeds"),
                            new JunkCleanNativeAdListener(this));
                    nativeView.loadAd(3);
                    rippleView.setVisibility(View.VISIBLE);
                    // Shows the ripple and starts it from the header; JunkCleanRippleCallback
                    // receives this activity for what follows.
                    rippleView.startRipple(headerView, new JunkCleanRippleCallback(this));
                }
                // 记录最后一次清理时间
                LYConfigUtils.setLong(this.context,
                        "last_clean_time", System.currentTimeMillis());
            }
        } else if (id == R.id.btn_stop_scan) {
            // Stopping only sets finished; the scan threads are not interrupted, and the disabled
            // button and its label show that a stop is pending.
            this.stopScanButton.setEnabled(false);
            this.stopScanButton.setText("正在停止");
            finished = true;
        }
    }

    /**
     * 列表项适配器
     */
    public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The same list object the activity reads through junkAdapter.groups; the scanners add
         * items to it directly.
         */
        public List<JunkGroup> groups;

        public GroupAdapter(List<JunkGroup> groups) {
            this.groups = groups;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent without attaching, leaving RecyclerView to add the row
            // itself.
            View view = LayoutInflater.from(JunkCleanActivity.getContext(JunkCleanActivity.this))
                    .inflate(R.layout.clean_ly_item_junk_clean, parent, false);
            return new GroupHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Listeners are reattached on each bind and capture this group, so a recycled holder
            // always acts on the row it currently shows.
            final GroupHolder groupHolder = (GroupHolder) holder;
            final JunkGroup group = groups.get(position);
            groupHolder.titleText.setText(group.title);
            groupHolder.iconView.setImageResource(group.type);
            groupHolder.checkBox.setChecked(group.checked);

            // 组选中处理
            groupHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A group whose items list is null ignores the click, and its checked flag and
                    // sizes stay unchanged.
                    List<JunkItem> items = group.items;
                    if (items != null) {
                        group.checked = !group.checked;
                        // The new state cascades to every item, its category and all
                        // subcategories. size ends as the sum of all item sizes when checked and
                        // zero when unchecked; items of 3 MB and 5 MB give 8 MB or 0.
                        long size = 0;
                        for (JunkItem item : items) {
                            item.checked = group.checked;
                            if (item.category != null) {
                                if (item.checked) {
                                    // 全选
                                    item.category.checked = true;
                                } else {
                                    item.category.checked = false;
                                }
                            }
                            // 子分类
                            List<JunkCategory> subs = item.children;
                            if (subs != null) {
                                for (JunkCategory sub : subs) {
                                    if (item.checked) {
                                        sub.checked = true;
                                    } else {
                                        sub.checked = false;
                                    }
                                }
                            }
                            if (group.checked) {
                                // 组大小计算
                                size += item.size;
                            }
                        }

                        // 通知组内适配器刷新
                        if (group.adapter != null) {
                            // Refreshes an already expanded child list so its checkboxes redraw
                            // with the new state.
                            group.adapter.notifyDataSetChanged();
                        }
                        // 设置组大小
                        group.selectedSize = size;
                        // 刷新适配器
                        notifyDataSetChanged();
                        // 刷新清理按钮
                        refreshCleanButton(JunkCleanActivity.this);
                    }
                }
            });

            // 子列表适配器绑定和清理垃圾扫描
            if (scanning) {
                // During the scan, the size, checkbox and arrow are hidden and a spinner is shown
                // in their place.
                groupHolder.sizeText.setVisibility(View.GONE);
                groupHolder.checkBox.setVisibility(View.GONE);
                groupHolder.arrowView.setVisibility(View.GONE);
                groupHolder.scanningProgress.setVisibility(View.VISIBLE);
            } else {
                groupHolder.sizeText.setVisibility(View.VISIBLE);
                groupHolder.checkBox.setVisibility(View.VISIBLE);
                groupHolder.arrowView.setVisibility(View.VISIBLE);
                // 设置组提示图标
                if (group.expanded) {
                    groupHolder.arrowView.setImageResource(R.drawable.clean_list_indicator_up);
                } else {
                    groupHolder.arrowView.setImageResource(R.drawable.clean_list_indicator_down);
                }

                // 清理缓存扫描
                groupHolder.scanningProgress.setVisibility(View.GONE);
                // Shows the group's full size, not its selected size.
                groupHolder.sizeText.setText(LYFormatUtils.formatBytesInByte(group.size));
            }

            // 点击事件
            groupHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows cannot be expanded while the scan runs.
                    if (scanning) {
                        return;
                    }
                    // Only a group that has an items list and a nonzero size can expand.
                    if (group.size > 0 && group.items != null) {
                        // 控制提示图标
                        group.expanded = !group.expanded;
                        if (group.expanded) {
                            groupHolder.arrowView.setImageResource(R.drawable.clean_list_indicator_up);
                        } else {
                            groupHolder.arrowView.setImageResource(R.drawable.clean_list_indicator_down);
                        }

                        if (group.expanded) {
                            // ChildAdapter's constructor stores itself in group.adapter, so this
                            // check creates at most one child adapter per group.
                            if (group.adapter == null) {
                                groupHolder.childList.setAdapter(
                                        new ChildAdapter(
                                                JunkCleanActivity.this.context, group, JunkCleanActivity.this.junkAdapter));
                            }
                            groupHolder.childList.setVisibility(View.VISIBLE);
                        } else {
                            groupHolder.childList.setVisibility(View.GONE);
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Sums selectedSize over every group. This figure appears on the clean button and guards
         * the start of a clean.
         */
        public long totalSize() {
            long size = 0L;
            for (JunkGroup group : JunkCleanActivity.this.junkAdapter.groups) {
                size += group.selectedSize;
            }
            return size;
        }

        /**
         * Gives the static ChildAdapter a way back to the activity for refreshCleanButton.
         */
        JunkCleanActivity getOuterActivity() {
            return JunkCleanActivity.this;
        }

        public class GroupHolder extends RecyclerView.ViewHolder {
            public View contentView; // 内容项
            public TextView titleText; // 标题
            public TextView sizeText; // 大小
            public CheckBox checkBox; // 选中
            public ProgressBar scanningProgress; // 扫描图标
            public ImageView iconView; // 左侧图标
            public ImageView arrowView; // 右侧图标
            public ListView childList; // 子列表

            /**
             * Looks up every row view once, so binding needs no findViewById calls.
             */
            public GroupHolder(View view) {
                super(view);
                this.contentView = view.findViewById(R.id.content_view);
                this.titleText = view.findViewById(R.id.tv_title);
                this.sizeText = view.findViewById(R.id.tv_size);
                this.checkBox = view.findViewById(R.id.cb_checked);
                this.scanningProgress = view.findViewById(R.id.pb_scanning);
                this.iconView = view.findViewById(R.id.iv_icon);
                this.arrowView = view.findViewById(R.id.iv_arrow);
                this.childList = view.findViewById(R.id.lv_junk);
            }
        }
    }

    // 刷新清理按钮
    public static void refreshCleanButton(JunkCleanActivity activity) {
        // Formats the combined selected size into the button label. With groups selected at 8 MB
        // and 2 MB, the label carries the formatted 10 MB.
        activity.cleanButton.setText(activity.getResources().getString(R.string.btn_clean_with_size,
                LYFormatUtils.formatBytesInByte(activity.junkAdapter.totalSize())));
    }

    /**
     * 列表内部适配器
     */
    public static class ChildAdapter extends BaseAdapter {

        public Context context;
        public JunkGroup group;
        public GroupAdapter parentAdapter;
        public LayoutInflater inflater;

        /**
         * Registering itself in group.adapter lets the group checkbox handler refresh this list
         * after a bulk change.
         */
        public ChildAdapter(Context context, JunkGroup group, GroupAdapter parentAdapter) {
            this.context = context;
            this.group = group;
            this.parentAdapter = parentAdapter;
            // 设置回调到实体模型
            group.adapter = this;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads items live from the group, so the count always matches the group's current
            // list.
            return this.group.items.size();
        }

        @Override
        public Object getItem(int pos) {
            return this.group.items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ChildHolder holder;
            // Holder pattern: a new row is inflated and its views are cached in the tag, while a
            // recycled row reuses that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.clean_ly_item_junk_clean_child, null);
                holder = new ChildHolder();
                holder.iconView = convertView.findViewById(R.id.iv_icon);
                holder.arrowView = convertView.findViewById(R.id.iv_arrow);
                holder.descText = convertView.findViewById(R.id.tv_desc);
                holder.titleText = convertView.findViewById(R.id.tv_title);
                holder.sizeText = convertView.findViewById(R.id.tv_size);
                holder.checkBox = convertView.findViewById(R.id.cb_checked);
                holder.contentView = convertView.findViewById(R.id.content_view);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            //判断是否是最后一个，是的话去除分割线
            if(pos == getCount() - 1){
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }

            final JunkItem item = this.group.items.get(pos);
            holder.titleText.setText(item.title);

            // An empty or null description collapses the line instead of leaving blank space.
            if (TextUtils.isEmpty(item.desc)) {
                holder.descText.setVisibility(View.GONE);
            } else {
                holder.descText.setText(item.desc);
                holder.descText.setVisibility(View.VISIBLE);
            }
            holder.iconView.setImageBitmap(item.icon);
            holder.sizeText.setText(LYFormatUtils.formatBytesInByte(item.size));
            List<JunkCategory> children = item.children;
            // The arrow appears only for items that have subcategories, and only those items open
            // a detail screen.
            if (children != null && children.size() > 0) {
                holder.arrowView.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setVisibility(View.INVISIBLE);
            }

            holder.checkBox.setChecked(item.checked);

            // 设置点击监听
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling cascades to all subcategories when there are any, and otherwise to
                    // the item's own category. CleanThread reads these flags to decide what to
                    // delete.
                    item.checked = !item.checked;
                    if (item.children != null && item.children.size() > 0) {
                        for (JunkCategory subCategory : item.children) {
                            subCategory.checked = item.checked;
                        }
                    } else {
                        if (item.category != null) {
                            item.category.checked = item.checked;
                        }
                    }

                    // 更新分组大小
                    if (item.checked) {
                        // Adjusts the group selection by this item's size; a 10 MB selection drops
                        // to 8 MB when a 2 MB item is unchecked.
                        group.selectedSize += item.size;
                    } else {
                        group.selectedSize -= item.size;
                    }

                    // 刷新列表状态
                    refreshCleanButton(parentAdapter.getOuterActivity());
                    // Notifying the outer adapter redraws the group rows, but the group's own
                    // checked flag is left as it was.
                    parentAdapter.notifyDataSetChanged();
                }
            });

            // 内容项点击，跳转详情
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only items with subcategories open the detail screen; a tap on any other
                    // item does nothing.
                    if (item.children != null && item.children.size() > 0) {
                        // 将缓存项缓存
                        ResponseCache.instance.entries.put(item.title, new WeakReference<Object>(item.children));
                        // The subcategory list travels through ResponseCache keyed by item title,
                        // and only the title goes in the intent. Items with equal titles share one
                        // entry, the last one put. item.children still refers to the list, so it
                        // stays reachable while the item does.
                        Intent intent = new Intent(ChildAdapter.this.context, RubbishDetailActivity.class);
                        intent.putExtra("title", item.title);
                        ChildAdapter.this.context.startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        public class ChildHolder {
            public View contentView; // 内容项
            public ImageView iconView; // 左侧图标
            public ImageView arrowView; // 提示图标
            public TextView titleText; // 标题
            public TextView descText; // 描述
            public TextView sizeText; // 大小
            public CheckBox checkBox; // 选中
            public View divider;
        }
    }

    public class CleanThread extends Thread {

        public JunkCleanActivity activity = JunkCleanActivity.this;

        public long cleanedSize = 0;
        public long startTime;

        /**
         * Swallows interruption: an interrupted sleep just ends early and the caller carries on.
         */
        public final void sleepQuietly(long timeInMillis) {
            try {
                Thread.sleep(timeInMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            // Walks every group in order. An item with a checked category is deleted as a whole
            // and then skipped; otherwise its checked subcategories are deleted one by one.
            for (int i = 0; i < junkAdapter.groups.size(); i++) {
                final JunkGroup group = junkAdapter.groups.get(i);
                for (JunkItem item : group.items) {
                    if (item.category != null && item.checked) {
                        // The size is added and posted to the UI before the paths are deleted. The
                        // 20 ms pause lets the counter visibly step, so ten selected entries add
                        // at least 200 ms.
                        cleanedSize += item.size;
                        activity.runOnUiThread(new JunkCleanSizeUpdateTask(this));
                        sleepQuietly(20);
                        List<String> paths = item.category.paths;
                        if (paths != null) {
                            for (String path : paths) {
                                FileSizeUtil.delete(path);
                            }
                        }
                        continue;
                    }
                    // 子分类中选中的项
                    if (item.children != null && item.children.size() > 0) {
                        // An item whose category is unchecked still reaches this point, so the
                        // checked subcategories of a partly checked item are cleaned.
                        for (int j = 0; j < item.children.size(); j++) {
                            JunkCategory sub = item.children.get(j);
                            if (sub.checked) {
                                cleanedSize += sub.size;
                                activity.runOnUiThread(new JunkCleanSizeUpdateTask(this));
                                sleepQuietly(20);
                                List<String> paths = sub.paths;
                                if (paths != null) {
                                    for (String path : paths) {
                                        FileSizeUtil.delete(path);
                                    }
                                }
                            }
                        }
                    }

                }
            }
            // 保证最小动画时间
            if (System.currentTimeMillis() - this.startTime < 3000) {
                // Pads the run to at least three seconds of animation. If 1200 ms have passed, it
                // sleeps the remaining 1800 ms; a non-positive remainder falls back to 100 ms.
                long timeMillis = 3000 - (System.currentTimeMillis() - this.startTime);
                sleepQuietly(timeMillis <= 0 ? 100 : timeMillis);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading view is stopped on the UI thread, and a one-second pause then
                    // separates that from the result stage.
                    loadingView.loading = false;
                }
            });

            sleepQuietly(1000);
            // 进入清理结果展示
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // From here on, leaving the screen reports RESULT_OK.
                    returnResult = true;
                    JunkCleanActivity activity = getOuterActivity();
                    // If the ad list is ready, the result slides in first and the
                    // pending ads wait for the end of the animation. Otherwise cleaning ends at
                    // once and the ads are tried straight away.
                    if (activity.adListReady) {
                        // 展示结果界面
                        resultSizeText.setText(LYFormatUtils.formatBytesInByte(cleanedSize));
                        // The result slides in from the bottom over 350 ms after a 500 ms delay.
                        Animation anim = AnimationUtils.loadAnimation(JunkCleanActivity.this.context, R.anim.in_from_bottom);
                        anim.setDuration(350);
                        anim.setStartOffset(500);
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // 广告页面显示
                                adRecyclerView.setVisibility(View.VISIBLE);
                                // 隐藏动画页面
                                animLayout.setVisibility(View.GONE);
                                // cleaning is cleared only after the slide-in ends, so back
                                // presses stay ignored until then.
                                cleaning = false;
                                // 判断是否有激励广告需要展示，优先展示激励广告
                                if (showRewardVideoPending) {
                                    if (rewardVideoAd != null) {
                                        rewardVideoAd.showVideo();
                                        showRewardVideoPending = false;
                                        return;
                                    }
                                }

                                // 再判断是否有全屏视频需要展示
                                if (showFullVideoPending) {
                                    if (fullVideoAd != null) {
                                        fullVideoAd.show();
                                        showFullVideoPending = false;
                                    }
                                }

                            }
                        });

                        // The layout is made visible before the animation starts, so the slide-in
                        // is drawn.
                        resultLayout.setVisibility(View.VISIBLE);
                        resultLayout.startAnimation(anim);
                        return;
                    }
                    cleaning = false;

                    // 判断是否有激励广告需要展示
                    if (showRewardVideoPending) {
                        if (rewardVideoAd != null) {
                            rewardVideoAd.showVideo();
                            showRewardVideoPending = false;
                            return;
                        }
                    }

                    // 再判断是否有全屏视频需要展示
                    if (showFullVideoPending) {
                        if (fullVideoAd != null) {
                            fullVideoAd.show();
                            showFullVideoPending = false;
                        }
                    }
                }
            });
        }

        final JunkCleanActivity getOuterActivity() {
            return JunkCleanActivity.this;
        }
    }

    /**
     * 跟新界面显示大小
     */
    public final void updateSizeText() {
        // 数据大小格式化
        String[] sizes = LYFormatUtils.formatBytesValueAndUnit(totalJunkSize).split("##");
        // Formatting and splitting run on the calling thread, and only the setText calls are
        // posted, so scanner threads can call this directly. formatBytesValueAndUnit must return
        // the value and unit joined by "##", or reading index 1 throws.
        final String size = sizes[0];
        final String unit = sizes[1];
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cleanSizeText.setText(size);
                cleanUnitText.setText(unit);
            }
        });

    }

    /**
     * Adds each .apk file directly inside folder, not in subfolders, as its own category. Paths
     * already in scannedApkPaths are skipped, so scanning the same folder twice adds nothing new.
     */
    public void collectApkFiles(List<JunkCategory> apkFiles, File folder)
    {
        if (this.finished) {
            return;
        }
        // listFiles returns null for a missing or unreadable folder; both that case and an empty
        // folder end the call.
        File[] files = folder.listFiles();
        if(files == null || files.length == 0) {
            return;
        }
        for (final File file : files) {
            // finished is also checked per file, so a stop takes effect partway through a folder.
            if (finished)
                return;

            if (file.isFile()) {
                String name = file.getName();
                if (name.length() != 0 && name.endsWith(".apk")) {
                    if(this.scannedApkPaths.contains(file.getAbsolutePath())) {
                        continue;
                    }
                    JunkCategory category = new JunkCategory();
                    category.paths.add(file.getAbsolutePath());
                    // APK categories get a size but no name, and this method does not mark them
                    // checked.
                    category.size = file.length();
                    apkFiles.add(category);
                    this.scannedApkPaths.add(file.getAbsolutePath());
                }
            }

        }
    }

    /**
     * 扫描广告文件缓存和相册缩略图缓存，放入系统垃圾分组
     */
    public static void scanSystemJunk(JunkCleanActivity activity) {
        // Config paths are resolved relative to the external storage root.
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        List<JunkCategory> junkList = new ArrayList<JunkCategory>();
        List<String> adCachePaths = LYTaskManager.instance.junkConfig.getAdCachePaths();
        // All ad cache paths share one category, checked by default. A path counts only if it
        // exists and FileSizeUtil reports a positive size for it.
        JunkCategory adCache = new JunkCategory();
        adCache.name = "广告文件缓存";
        adCache.checked = true;
        for (int i = 0; i < adCachePaths.size(); i++) {
            File file = new File(rootPath, adCachePaths.get(i));
            if (file.exists()) {
                long size = FileSizeUtil.getSize(file);
                if (size > 0) {
                    adCache.paths.add(file.getAbsolutePath());
                    adCache.size += size;
                }
            }
        }
        // Added only when something was found, so an empty ad cache produces no list row.
        if (adCache.size > 0) {
            junkList.add(adCache);
        }
        JunkCategory thumbnailCache = new JunkCategory();
        thumbnailCache.name = "相册缩略图缓存";
        thumbnailCache.checked = true;
        // The thumbnail folder is a category of its own and is likewise listed only when
        // non-empty.
        File thumbnailDir = new File(rootPath, "/DCIM/.thumbnails/");
        if (thumbnailDir.exists()) {
            long size = FileSizeUtil.getSize(thumbnailDir);
            if (size > 0) {
                thumbnailCache.paths.add(thumbnailDir.getAbsolutePath());
                thumbnailCache.size += size;
                junkList.add(thumbnailCache);
            }
        }
        // Index 0 is the system group, the first one created in initViewAndEvent.
        JunkGroup group = activity.junkAdapter.groups.get(0);
        for (JunkCategory category : junkList) {
            // The running total and header text update per category, so the header climbs while
            // the scan continues.
            activity.totalJunkSize += category.size;
            activity.updateSizeText();
            JunkItem item = new JunkItem();
            item.title = category.name;
            item.size = category.size;
            item.checked = true;
            item.category = category;
            // Each item decodes its own bitmap from the same drawable.
            item.icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.clean_system_file);
            group.items.add(item);
        }
        // Sorting and summing cover every item in the group, including any added before this call.
        // size and selectedSize therefore start equal with everything selected; 4 MB of ad cache
        // and 6 MB of thumbnails give 10 MB for both.
        Collections.sort(group.items, new SizeDescComparator());
        long total = 0;
        for (JunkItem item : group.items) {
            total += item.size;
        }
        group.size = total;
        group.selectedSize = total;
    }

    /**
     * 所有扫描结束后，保证最少扫描时间再刷新界面
     */
    public static void checkScanFinished(JunkCleanActivity activity) {
        // Acts only once both scans are done and scanning is still set. Clearing scanning first
        // makes any later call do nothing.
        if (activity.fileScanDone && activity.residualScanDone && activity.scanning) {
            activity.scanning = false;
            // Sleeps the calling thread until five seconds have passed since startTime, so it must
            // not run on the UI thread. After 3200 ms it sleeps the remaining 1800 ms.
            long elapsed = System.currentTimeMillis() - activity.startTime;
            if (elapsed < 5000) {
                try {
                    Thread.sleep(5000 - elapsed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The refresh is posted to the UI thread only after the wait.
            activity.runOnUiThread(new JunkCleanRefreshTask(activity));
        }
    }

    public static Context getContext(JunkCleanActivity activity) {
        return activity.context;
    }

    /**
     * 扫描已卸载应用的残留文件，放入残留垃圾分组
     */
    public static void scanResidualJunk(JunkCleanActivity activity) {
        List<JunkCategory> junkList = new ArrayList<JunkCategory>();
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Each entry maps a path under external storage to the app it belongs to.
        Map<String, ResidualInfo> residuals = LYTaskManager.instance.junkConfig.getResidualPaths();
        for (String path : residuals.keySet()) {
            ResidualInfo info = residuals.get(path);
            if (info != null) {
                File file = new File(rootPath, path);
                // A path counts as residual only when it exists and its package is not installed.
                // Unlike in the system scan, a zero-size path is still listed.
                if (file.exists() && !LYPackageUtils.isInstall(activity.context, info.packageName)) {
                    JunkCategory category = new JunkCategory();
                    category.name = info.appName;
                    category.paths.add(file.getAbsolutePath());
                    category.size = FileSizeUtil.getSize(file);
                    junkList.add(category);
                }
            }
        }
        // Index 3 is the residual group, the last of the four created in initViewAndEvent.
        JunkGroup group = activity.junkAdapter.groups.get(3);
        for (JunkCategory category : junkList) {
            activity.totalJunkSize += category.size;
            activity.updateSizeText();
            JunkItem item = new JunkItem();
            item.title = category.name;
            item.size = category.size;
            item.checked = true;
            item.category = category;
            item.icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.clean_residual_file);
            group.items.add(item);
        }
        long total = 0;
        // As in scanSystemJunk, all items in the group are sorted and summed into both size and
        // selectedSize.
        Collections.sort(group.items, new SizeDescComparator());
        for (JunkItem item : group.items) {
            total += item.size;
        }
        group.size = total;
        group.selectedSize = total;
    }

    public static void launchActivity(Activity activity) {
        // Request code 9001 lets the caller's onActivityResult recognise this screen; the result
        // itself is set only in finishWithResult.
        activity.startActivityForResult(new Intent(activity, JunkCleanActivity.class), 9001);
    }

    public static void launchFromFragment(Context context, Fragment fragment) {
        // Same as launchActivity, but the result is delivered to the fragment.
        fragment.startActivityForResult(new Intent(context, JunkCleanActivity.class), 9001);
    }

    /**
     * 返回事件处理
     */
    public final void onBackAction() {
        // Back is ignored while cleaning. Otherwise each press shows at most one pending ad,
        // reward video first, and only a press with no pending ad closes the screen; with both ads
        // pending it takes three presses.
        if (this.cleaning)
            return;
        if (this.showRewardVideoPending && this.rewardVideoAd != null) {
            this.adShowing = true;
            this.rewardVideoAd.showVideo();
            this.showRewardVideoPending = false;
            return;
        }

        if (this.showFullVideoPending && this.fullVideoAd != null) {
            this.adShowing = true;
            this.fullVideoAd.show();
            this.showFullVideoPending = false;
            return;
        }

        this.finishWithResult();
    }

    /**
     * 返回结果处理
     */
    public final void finishWithResult() {
        // Without returnResult no result is set, so the caller receives the Android default
        // RESULT_CANCELED.
        if (this.returnResult) {
            // 处理页面返回结果
            Intent intent = new Intent();
            intent.putExtra("class", JunkCleanActivity.class.getSimpleName());
            this.setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

}
