/*
 * Lists the user's coin income and expense records, fetched page by page with 20 records per page.
 * loadData runs only for a logged-in user and only when no request is in flight. Each non-empty
 * page is appended to the adapter and advances the page index. A short or empty page ends paging
 * through finishLoading, which shows either a no-more-data footer or an empty page. A failed
 * request clears the loading state and, if no records are shown, an error state from which perform
 * retries.
 */
package com.jalbero.tasks.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.base.utils.LYDateUtils;
import com.jalbero.base.utils.LYLog;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragmentActivity;
import com.jalbero.tasks.model.LYCoinItem;
import com.jalbero.tasks.third.smartrefresh.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import calmevex.news.CoinRecordAdapter;
import calmevex.util.AppUtils;
import calmevex.g0.ClickAction;
import calmevex.x.RefreshLayout;
import calmevex.e0.LoadMoreCallback;
import calmevex.withdrawal.CoinRecordRequest;
import calmevex.response.CoinItemsResponse;

public class LYIncomeExpensesActivity extends LYBaseFragmentActivity implements ClickAction{

    public ProgressBar loadingProgressBar;
    public SmartRefreshLayout refreshLayout;
    public CoinRecordAdapter adapter;

    /**
     * One-based index of the next page to request; it advances only after a non-empty page
     * arrives.
     */
    public int pageIndex = 1;
    public int pageSize = 20;

    /**
     * True while a request is in flight; it blocks overlapping requests from load-more and from
     * retry.
     */
    public boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_income_expenses);
        AppUtils.showTitle(activity, "");
        setStatusBarColor(getResources().getColor(R.color.red));
        setNavBarColor(getResources().getColor(R.color.white));
    }

    @Override
    public void initViewAndEvent() {
        loadingProgressBar = findViewById(R.id.loading_progressbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off; new pages come only from the load-more callback.
        refreshLayout.enableRefresh = false;
        RecyclerView goldDetailsView = findViewById(R.id.rv_gold_record);
        goldDetailsView.setHasFixedSize(true);
        goldDetailsView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty, and records are appended to adapter.data as pages arrive.
        adapter = new CoinRecordAdapter(context, R.layout.ly_item_gold_record, new ArrayList<LYCoinItem>());
        goldDetailsView.setAdapter(adapter);
        refreshLayout.setLoadMoreCallback(new LoadMoreCallback() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LYLog.d(className, "");
                loadData();
            }
        });

        loadData();
    }

    @Override
    public void perform() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        View errorView = activity.findViewById(R.id.ll_error_page_layout);
        if(errorView != null){
            errorView.setVisibility(View.GONE);
        }
        if(!loading){
            loadData();
        }
    }

    public final void loadData() {
        // For a logged-out user no request is made, and finishLoading shows the empty page if no
        // records are present.
        if (!LYTaskManager.instance.getUserInfo().isLogin) {
            finishLoading();
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        CoinRecordRequest.CoinRecordRequestImpl impl = new CoinRecordRequest.CoinRecordRequestImpl(context);
        impl.token = LYTaskManager.instance.getUserInfo().token;
        impl.page = pageIndex;
        impl.size = pageSize;
        CoinRecordRequest request = new CoinRecordRequest(impl.context, impl);
        request.request(new LYBaseRequest.RequestListener() {
            @Override
            public void onError(Exception e) {
                handleLoadError(LYIncomeExpensesActivity.this);
            }

            @Override
            public void onPretreatment(LYBaseResponse response) {
                // Turns each record's ctime from seconds to milliseconds in place (1000 becomes
                // 1000000), then derives its date text and its day group from that value.
                if (response.isSuccess()) {
                    CoinItemsResponse coinItemsResponse = (CoinItemsResponse)response;
                    List<LYCoinItem> goldItemList = coinItemsResponse.getListData();
                    for (int i = 0; i < goldItemList.size(); i++) {
                        LYCoinItem goldItem = goldItemList.get(i);
                        goldItem.ctime *= 1000;
                        goldItem.date = LYDateUtils.parseLongTime(goldItem.ctime);
                        goldItem.group = LYDateUtils.parseYearMonthDayCN(goldItem.ctime);
                    }
                }
            }

            @Override
            public void onResponse(LYBaseResponse response) {
                if (response.isSuccess()) {
                    CoinItemsResponse coinItemsResponse = (CoinItemsResponse)response;
                    List<LYCoinItem> goldItemList = coinItemsResponse.getListData();
                    // A non-empty page is appended; one shorter than pageSize is the last. For
                    // example, 7 records against a page size of 20 ends paging at once, while a
                    // final page of exactly 20 ends paging only when the next request comes back
                    // empty.
                    if (goldItemList.size() > 0) {
                        pageIndex++;
                        loadingProgressBar.setVisibility(View.GONE);
                        loading = false;
                        refreshLayout.setVisibility(View.VISIBLE);
                        refreshLayout.finishLoadMore();
                        adapter.data.addAll(goldItemList);
                        adapter.notifyDataSetChanged();
                        if(goldItemList.size() < pageSize){
                            finishLoading();
                        }
                    } else {
                        // An empty page ends paging: finishLoading shows the empty page when
                        // nothing has been loaded, or the no-more-data footer otherwise.
                        handleEmptyResult(LYIncomeExpensesActivity.this);
                    }
                } else {
                    handleLoadError(LYIncomeExpensesActivity.this);
                }
            }
        });
    }

    /**
     * Ends the loading state. With no records it hides the list and shows the empty page;
     * otherwise it marks the footer as having no more data.
     */
    public final void finishLoading() {
        loadingProgressBar.setVisibility(View.GONE);
        loading = false;
        if(adapter.data.size() == 0) {
            refreshLayout.finishLoadMore();
            refreshLayout.setVisibility(View.GONE);
            AppUtils.showEmptyPage(activity, "", R.drawable.ic_details_empty);
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    public static void handleEmptyResult(LYIncomeExpensesActivity activity) {
        activity.finishLoading();
    }

    /**
     * Clears the spinner and the loading flag so a retry can start. Records already shown stay in
     * place, and the error state with this activity passed along appears only when there are none.
     */
    public static void handleLoadError(LYIncomeExpensesActivity activity) {
        activity.loadingProgressBar.setVisibility(View.GONE);
        activity.loading = false;
        activity.refreshLayout.finishLoadMore();
        if(activity.adapter.data.size() == 0) {
            activity.refreshLayout.setVisibility(View.GONE);
            AppUtils.showEmptyState(activity.activity, activity);
        }
    }
}
