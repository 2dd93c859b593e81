/*
 * Lists the user's past withdrawals page by page in a RecyclerView, with pull-to-refresh off and
 * only load-more enabled. loadPage is the single fetch path, and the loading flag makes it drop
 * overlapping calls. A non-empty page is appended to the adapter and advances pageIndex.
 * updateEmptyState and onLoadFailed both clear the flag and settle the load-more footer, choosing
 * the empty or error page only when nothing has been loaded. perform is the retry action of that
 * error page.
 */
package com.jalbero.tasks.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.base.utils.LYLog;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragmentActivity;
import com.jalbero.tasks.model.LYWithdrawalsInfo;
import com.jalbero.tasks.third.smartrefresh.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import calmevex.g0.ClickAction;
import calmevex.e0.LoadMoreCallback;
import calmevex.news.WithdrawalAdapter;
import calmevex.x.RefreshLayout;
import calmevex.response.WithdrawalsListResponse;
import calmevex.util.AppUtils;
import calmevex.withdrawal.WithdrawalsRecordRequest;

public class LYWithdrawalsDetailActivity extends LYBaseFragmentActivity implements ClickAction {
    public SmartRefreshLayout refreshLayout;
    public View emptyLayout;

    public WithdrawalAdapter adapter;
    public ProgressBar loadingBar;

    /**
     * Next page to request, starting at 1. pageSize is also the threshold that marks the last
     * page.
     */
    public int pageIndex = 1;
    public int pageSize = 20;
    public boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_withdrawals_detail);
        AppUtils.showTitle(activity, "");
        this.setStatusBarColor(context.getResources().getColor(R.color.red));
        this.setNavBarColor(context.getResources().getColor(R.color.white));
    }

    @Override
    public void initViewAndEvent() {
        emptyLayout = findViewById(R.id.ll_withdrawals_layout);
        // The total-withdrawn banner appears only when the user info carries a non-empty total.
        if (!TextUtils.isEmpty(LYTaskManager.instance.getUserInfo().totalCashed)) {
            findViewById(R.id.ll_banner_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_total_withdrawals)).setText(LYTaskManager.instance.getUserInfo().totalCashed);
        }
        loadingBar = findViewById(R.id.loading_progressbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off, so list data comes only from the first loadPage and from
        // load-more.
        refreshLayout.enableRefresh = false;
        RecyclerView recyclerView = findViewById(R.id.rv_withdrawals);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new WithdrawalAdapter(context, R.layout.ly_item_withdrawals, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        refreshLayout.setLoadMoreCallback(new LoadMoreCallback() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LYLog.d(className, "");
                loadPage();
            }
        });
        loadPage();
    }

    /**
     * Retry handler for the error page shown by onLoadFailed: it shows the spinner, hides the
     * error view and fetches the same page again, since a failure leaves pageIndex unchanged.
     */
    @Override
    public void perform() {
        loadingBar.setVisibility(View.VISIBLE);
        View errorView = activity.findViewById(R.id.ll_error_page_layout);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (!loading) {
            loadPage();
        }
    }

    public final void loadPage() {
        // Every exit path must clear loading again, whether through onResponse, updateEmptyState
        // or onLoadFailed. Otherwise every later call returns here.
        if (loading) {
            return;
        }
        loading = true;
        // A logged-out user gets no request; updateEmptyState clears the flag and shows the empty
        // page.
        if (!LYTaskManager.instance.getUserInfo().isLogin) {
            updateEmptyState();
            return;
        }
        WithdrawalsRecordRequest.Default builder = new WithdrawalsRecordRequest.Default(context);
        builder.token = LYTaskManager.instance.getUserInfo().token;
        builder.page = pageIndex;
        builder.size = pageSize;
        new WithdrawalsRecordRequest(builder.context, builder).request(new LYBaseRequest.RequestListener() {
            @Override
            public void onError(Exception e) {
                onLoadFailed(LYWithdrawalsDetailActivity.this);
            }

            @Override
            public void onPretreatment(LYBaseResponse response) {

            }

            @Override
            public void onResponse(LYBaseResponse response) {
                if (response.isSuccess()) {
                    WithdrawalsListResponse withdrawalsListResponse = (WithdrawalsListResponse) response;
                    List<LYWithdrawalsInfo> withdrawals = withdrawalsListResponse.getListData();
                    // Example with 45 records: pages 1 and 2 return 20 each, and page 3 returns 5.
                    // Since 5 is less than 20, updateEmptyState marks that no more data is
                    // available.
                    if (withdrawals.size() > 0) {
                        pageIndex++;
                        loading = false;
                        loadingBar.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.finishLoadMore();
                        adapter.withdrawals.addAll(withdrawals);
                        adapter.notifyDataSetChanged();
                        if (withdrawals.size() < pageSize) {
                            updateEmptyState();
                        }
                    } else {
                        // An empty page after earlier pages also ends load-more; with no records
                        // at all, it shows the empty page.
                        updateEmptyState();
                    }
                } else {
                    onLoadFailed(LYWithdrawalsDetailActivity.this);
                }
            }
        });
    }

    /**
     * Ends the current load. With no records it hides the list layout and shows the empty page;
     * otherwise it tells the refresh layout that no more data is available.
     */
    public final void updateEmptyState() {
        loading = false;
        loadingBar.setVisibility(View.GONE);
        if (adapter.withdrawals.size() == 0) {
            refreshLayout.finishLoadMore();
            emptyLayout.setVisibility(View.GONE);
            AppUtils.showEmptyPage(activity, "", R.drawable.ic_withdraw_empty);
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * On failure with records already shown, only the load-more footer is reset. The error page,
     * with this activity as its retry action, appears only when the list is empty.
     */
    public static void onLoadFailed(LYWithdrawalsDetailActivity activity) {
        activity.loading = false;
        activity.loadingBar.setVisibility(View.GONE);
        activity.refreshLayout.finishLoadMore();
        if (activity.adapter.withdrawals.size() == 0) {
            activity.emptyLayout.setVisibility(View.GONE);
            AppUtils.showErrorPage(activity.activity, activity);
        }
    }
}
