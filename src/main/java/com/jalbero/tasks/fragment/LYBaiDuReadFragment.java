/*
 * Shows one channel's article list from the Baidu native CPU manager and mixes in feed ads from
 * LYNativeAdView. loadArticles starts two requests: the article page, whose result arrives through
 * messageHandler, and an ad batch, unless ads fetched less than two minutes ago are kept.
 * applyPendingArticles runs after each result and merges only once both pendingArticles and
 * adArticles are non-null, so the later of the two does the merge. A refresh puts the merged items
 * on top, ahead of a divider before the older ones; a load-more appends them. The loading flag
 * blocks overlapping loads until the handler gets a message.
 */
package com.jalbero.tasks.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobads.nativecpu.CPUAdRequest;
import com.baidu.mobads.nativecpu.CpuLpFontSize;
import com.baidu.mobads.nativecpu.NativeCPUManager;
import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.ads.view.LYNativeAdView;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYLog;
import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragment;
import com.jalbero.tasks.model.LYArticleInfo;
import com.jalbero.tasks.third.smartrefresh.SmartRefreshLayout;
import com.jalbero.tasks.utils.LYAdConfigUtils;

import java.util.ArrayList;
import java.util.List;

import calmevex.listeners.ReadAdLoadListener;
import calmevex.listeners.ReadLoadMoreListener;
import calmevex.listeners.ReadRefreshListener;
import calmevex.news.NewsAdapter;
import calmevex.refresh.FinishLoadTask;
import calmevex.refresh.FinishRefreshTask;
import calmevex.state.RefreshStatus;
import calmevex.util.AppUtils;

/**
 * 文章列表页面-baidu
 */
public final class LYBaiDuReadFragment extends LYBaseFragment implements View.OnClickListener {

	/** 当前fragment在频道列表中的位置 */
	public int position = -1;

	public SmartRefreshLayout refreshLayout;
	public RecyclerView recyclerView;
	public ProgressBar loadingBar;
	public TextView emptyView;

	public NativeCPUManager cpuManager;
	public NewsAdapter adapter;
	public int channelId;// 频道ID
	public String channelName = "";
	public boolean loading;

	/** 请求第几页，从1开始 */
	public int pageIndex = 1;

	public View rootView;
	public boolean viewCreated = false;

	/**
	 * Set from arg1 of a what-2 message: 1 puts the page on top, any other value appends it, and
	 * -1 marks that nothing is waiting.
	 */
	public int pendingMode;
	public boolean loadMore;
	public List<LYArticleInfo> pendingArticles, adArticles;
	/**
	 * Time of the last ad load that returned a non-null list, used for the two-minute reuse
	 * window.
	 */
	public long adLoadTime;

	public static String getLogTag(LYBaiDuReadFragment fragment) {
		return fragment.className;
	}

	/**
	 * Stores loading on the given fragment and returns the same value.
	 */
	public static boolean setLoading(LYBaiDuReadFragment fragment, boolean loading) {
		fragment.loading = loading;
		return loading;
	}

	public static void applyPendingArticles(LYBaiDuReadFragment fragment) {
		if (!fragment.isAdded() || fragment.pendingMode == -1) {
			return;
		}
		// The page and the ad result come back in either order; whichever callback runs second
		// passes this guard and does the merge.
		if (fragment.pendingArticles == null || fragment.adArticles == null) {
			return;
		}
		if (fragment.pendingMode == 1) {
			if (fragment.userVisible) {
				AppUtils.showToast(fragment.activity, "" + fragment.pendingArticles.size() + "");
			}
			List<LYArticleInfo> allLists = new ArrayList<>();
			allLists.addAll(0, fragment.pendingArticles);
			// A single ad goes to the very top of the new items.
			if (fragment.adArticles.size() == 1) {
				allLists.add(0, fragment.adArticles.get(0));
			} else if (fragment.adArticles.size() > 1) {
				// 广告依次插入到列表的0,3,6等位置，超出列表长度时追加到末尾
				for (int i = 0; i < fragment.adArticles.size(); i++) {
					// With 5 articles and 2 ads, ad0 goes in at 0 (size 6), then ad1 at 3, giving
					// ad0,p0,p1,ad1,p2,p3,p4.
					int index = i * 3;
					if (allLists.size() > index) {
						allLists.add(index, fragment.adArticles.get(i));
					} else {
						allLists.add(fragment.adArticles.get(i));
						break;
					}
				}
			}
			NewsAdapter adapter = fragment.adapter;
			if (adapter.articles.size() > 0) {
				// type为-1的条目放在新旧文章之间，已有则移到最前并更新时间
				LYArticleInfo divider = null;
				for (int i = 0; i < adapter.articles.size(); i++) {
					if (adapter.articles.get(i).type == -1) {
						divider = adapter.articles.get(i);
						break;
					}
				}
				if (divider == null) {
					divider = new LYArticleInfo();
				} else {
					// Removing and re-adding at 0 keeps a single divider; after the addAll below
					// it sits between the new items and the older ones.
					adapter.articles.remove(divider);
				}
				divider.time = System.currentTimeMillis();
				divider.type = -1;
				adapter.articles.add(0, divider);
			}
			adapter.articles.addAll(0, allLists);
			adapter.notifyDataSetChanged();
			fragment.refreshLayout.finishRefresh(0);

			// Emptying both lists and setting pendingMode to -1 makes later calls stop at the
			// guards until a new page and ad result arrive.
			fragment.pendingArticles.clear();
			fragment.pendingArticles = null;
			fragment.adArticles.clear();
			fragment.adArticles = null;
			fragment.pendingMode = -1;
		} else {
			List<LYArticleInfo> lists = new ArrayList<>();
			lists.addAll(fragment.pendingArticles);
			if (fragment.adArticles.size() == 1) {
				// One ad goes second in the page, or last when the page has one item or none.
				if (lists.size() > 1) {
					lists.add(1, fragment.adArticles.get(0));
				} else {
					lists.add(fragment.adArticles.get(0));
				}
			} else if (fragment.adArticles.size() > 1) {
				// 广告按间隔3条分散插入到新加载的这一页中，超出列表长度时追加到末尾
				int size = fragment.pendingArticles.size();
				for (int i = 0; i < fragment.adArticles.size(); i++) {
					// With 5 articles and 3 ads: i=0 gives 5-4=1 (size 6), i=1 gives 6-1=5 (size
					// 7), i=2 gives 7+2=9, which is past the end, so ad2 is appended:
					// p0,ad0,p1,p2,p3,ad1,p4,ad2.
					int index = lists.size() - (size - 1 - i * 3);
					if (lists.size() > index) {
						lists.add(index, fragment.adArticles.get(i));
					} else {
						lists.add(fragment.adArticles.get(i));
						break;
					}
				}
			}
			fragment.adapter.articles.addAll(lists);
			fragment.adapter.notifyDataSetChanged();
			fragment.refreshLayout.finishLoadMore();

			fragment.pendingArticles.clear();
			fragment.pendingArticles = null;
			fragment.adArticles.clear();
			fragment.adArticles = null;
			fragment.pendingMode = -1;
		}
		fragment.refreshLayout.setVisibility(View.VISIBLE);
		fragment.emptyView.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		position = getArguments().getInt("position", -1);
		channelName = getArguments().getString("channelName");
		// The channelId argument must be a string of decimal digits; Integer.parseInt throws
		// NumberFormatException otherwise, for null as well.
		channelId = Integer.parseInt(getArguments().getString("channelId"));

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ly_fragment_read, container, false);
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// The cached root view keeps its wiring, so finding views, building the adapter and
		// creating the CPU manager happen once per fragment instance.
		if (!viewCreated) {
			viewCreated = true;

			loadingBar = rootView.findViewById(R.id.loading_progressbar);
			emptyView = rootView.findViewById(R.id.tv_empty);
			refreshLayout = rootView.findViewById(R.id.refresh_layout);

			recyclerView = rootView.findViewById(R.id.rv_articles);
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(new LinearLayoutManager(context));
			adapter = new NewsAdapter(context);
			adapter.readFragment = this;
			recyclerView.setAdapter(adapter);

			refreshLayout.refreshCallback = new ReadRefreshListener(this);
			refreshLayout.setLoadMoreCallback(new ReadLoadMoreListener(this));
			emptyView.setOnClickListener(this);

			// 新建百度联盟文章对象
			String appId = LYConfigUtils.getString(context, "baidu_appid", "");
			cpuManager = new NativeCPUManager(context, appId, new ReadAdLoadListener(this));

			cpuManager.setLpFontSize(CpuLpFontSize.REGULAR);
			cpuManager.setLpDarkMode(false);

			// 默认只加载第一个
			if (position == 0) {
				// Other channels load later through loadIfEmpty once they are selected.
				loadIfEmpty();
			}
		}

		return rootView;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_empty) {
			loadingBar.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// When a load is already running, the spinner stays up and the handler message of that
			// load hides it.
			if (!loading) {
				pageIndex = 1;
				loadArticles(false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LYLog.d(className, "channelName:" + channelName);
	}

	/** 数据为空时才加载文章 */
	public void loadIfEmpty() {
		if (!isAdded()) {
			return;
		}
		if (loading || adapter == null) {
			return;
		}
		// Only an empty adapter triggers a first-page load, so coming back to a channel that
		// already has items does not reload it.
		if (adapter.articles.size() == 0) {
			pageIndex = 1;
			loadArticles(false);
		}
	}

	/**
	 * 加载文章，同时加载信息流广告
	 * 
	 * @param loadMore 是否是上拉加载更多
	 */
	public final void loadArticles(boolean loadMore) {
		if (loading) {
			return;
		}
		loading = true;
		pendingMode = -1;
		this.loadMore = loadMore;
		// Cleared so an early ad callback waits at the null guard in applyPendingArticles for this
		// request's page.
		pendingArticles = null;

		CPUAdRequest.Builder builder = new CPUAdRequest.Builder();
		builder.setDownloadAppConfirmPolicy(1);// 设置应用下载二次确认
		builder.setCustomUserId("123456789abcdefg");
		CPUAdRequest request = builder.build();
		cpuManager.setRequestParameter(request);// 参数配置
		// 设置超时阈值
		cpuManager.setRequestTimeoutMillis(10000);
		// loading stays true until messageHandler receives a message; every case there resets it.
		cpuManager.loadAd(pageIndex, channelId, true);

		// 2 * 60 * 1000 is 120000 ms; a non-empty ad list loaded within that window is reused and
		// no new ad request is made.
		if (adArticles != null && adArticles.size() > 0 && System.currentTimeMillis() - adLoadTime < 2 * 60 * 1000) {
			return;// 两分钟内已有广告，不再重复加载
		}
		// With adArticles null, the page result waits in applyPendingArticles until this ad
		// request succeeds or fails.
		adArticles = null;
		adLoadTime = 0;
		LYNativeAdView adView = new LYNativeAdView(context, LYAdConfigUtils.getAdId(context, "feeds"), new LYNativeAdView.OnAdLoadListener() {

			@Override
			public void onAdLoadSucceed(List<NativeAdInfo> infos) {
				// An empty list is made even when infos is null, so the merge still runs without
				// ads; adLoadTime is stamped only for a non-null list.
				adArticles = new ArrayList<>();
				if (infos != null) {
					LYLog.d(className, "onAdLoadSucceed: " + infos.size());
					adLoadTime = System.currentTimeMillis();
					for (int i = 0; i < infos.size(); i++) {
						LYArticleInfo articleInfo = new LYArticleInfo();
						articleInfo.type = 3;
						articleInfo.isAd = true;
						articleInfo.nativeAdInfo = infos.get(i);
						adArticles.add(articleInfo);
					}
				}
				applyPendingArticles(LYBaiDuReadFragment.this);
			}

			@Override
			public void onAdLoadFail(String message) {
				// An empty list on failure lets the pending page show without ads instead of
				// waiting at the null guard.
				adArticles = new ArrayList<>();
				applyPendingArticles(LYBaiDuReadFragment.this);
			}
		});
		adView.loadAd(3);
	}

	public void scrollToTopAndRefresh() {
		// Skipped while a refresh is already running, so repeated calls do not restart it.
		if (refreshLayout != null && refreshLayout.state != RefreshStatus.Refreshing) {
			recyclerView.scrollToPosition(0);
			refreshLayout.autoRefresh(refreshLayout.handler == null ? 400 : 0);
		}
	}

	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first-load spinner is hidden for every kind of message.
			loadingBar.setVisibility(View.GONE);
			// what 0 is a failed load, 1 a result with no data and 2 a delivered page; arg1 of 1
			// marks a refresh, any other value a load-more.
			switch (msg.what) {
				case 0:
					// 加载完毕
					loading = false;
					if (msg.arg1 == 1) {
						refreshLayout.postDelayed(new FinishRefreshTask(refreshLayout, false), 1L);
						// 回调时fragment可能已脱离，用isAdded判断下
						if (userVisible && isAdded()) {
							AppUtils.showToast(context, getString(R.string.network_error_retry));
						}
					} else {
						refreshLayout.postDelayed(new FinishLoadTask(refreshLayout, false, false), 1L);
						if (adapter.articles.size() == 0) {
							refreshLayout.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText(R.string.network_error_retry);
							// Left enabled so that tapping it retries through onClick.
							emptyView.setEnabled(true);
						} else {
							AppUtils.showToast(context, getString(R.string.network_error_retry_2));
						}
					}
					break;
				case 1:
					loading = false;
					if (msg.arg1 == 1) {
						refreshLayout.finishRefresh(0);
						if (userVisible) {
							AppUtils.showToast(context, "");
						}
					} else {
						if (adapter.articles.size() == 0) {
							refreshLayout.finishLoadMore();
							refreshLayout.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText("");
							// Disabled, so an empty channel cannot be retried by tapping.
							emptyView.setEnabled(false);
						} else {
							refreshLayout.finishLoadMoreWithNoMoreData();
						}
					}
					break;
				case 2:
					loading = false;
					pendingMode = msg.arg1;
					// msg.obj must be a List of LYArticleInfo; the cast checks only the List type.
					pendingArticles = (List<LYArticleInfo>) msg.obj;
					applyPendingArticles(LYBaiDuReadFragment.this);
					break;
			}
		}
	};
}
