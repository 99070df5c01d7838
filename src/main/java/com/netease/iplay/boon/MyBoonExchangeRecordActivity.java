/*
 * Shows the user's exchange records as a paged list with pull-down refresh and pull-up loading.
 * pageNum is the shared cursor: gestures and retry set it, loadRecords sends it, and showRecords
 * reads it to decide whether to clear the adapter. Each response is stored in records before
 * showRecords draws it, since showRecords takes no argument.
 */
package com.netease.iplay.boon;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.boon.adapter.BoonRecordAdapter;
import com.netease.iplay.entity.RecordsEntity;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

/**
 * 我的福利兑换记录页面
 */
public class MyBoonExchangeRecordActivity extends BaseActivity {

    protected TextView titleText;
    protected TextView exchangeBoon;
    protected CardPullToRefreshListView recordList;
    protected LoadingView loadingView;
    private BoonRecordAdapter adapter;
    private int pageNum = 1;
    /**
     * Latest response, read by showRecords.
     */
    private RecordsEntity records;

    protected void afterViews() {
        titleText.setText(getResources().getString(R.string.fldhjl));
        exchangeBoon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBoonExchangeRecordActivity.this, ExchangeActivity.class);
                startActivity(intent);
            }
        });
        loadingView.setNoContentTxt(getResources().getString(R.string.noexchange));
        recordList.setPullRefreshEnabled(true);
        recordList.setScrollLoadEnabled(true);
        ListView ls = recordList.getRefreshableView();
        ls.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        adapter = new BoonRecordAdapter(this);
        recordList.getRefreshableView().setAdapter(adapter);
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Retry always restarts from the first page.
                pageNum = 1;
                loadRecords();
            }
        });
        recordList.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                loadRecords();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request; if page 3 fails, onFailure returns it to 2, so the
                // next pull-up asks for 3 again.
                pageNum++;
                loadRecords();
            }
        });
        loadRecords();
    }

    protected void closeActivity() {
        finish();
    }

    public void loadRecords() {
        // The page goes to the API as a decimal string.
        ApiClient.getInstance().getExchangeRecords(pageNum + "",
                new JsonResponseCallback<RecordsEntity>() {
                    @Override
                    public void onSuccess(RecordsEntity response) {
                        // Both indicators are closed because one callback serves pull-down and
                        // pull-up alike.
                        recordList.onPullDownRefreshComplete();
                        recordList.onPullUpRefreshComplete();
                        records = response;
                        showRecords();
                    }

                    @Override
                    public void onFailure(Exception exception,
                            String errorMessage) {
                        recordList.onPullDownRefreshComplete();
                        recordList.onPullUpRefreshComplete();
                        // A failed first page shows the error view; a later page only rolls back
                        // pageNum and keeps the rows already shown.
                        if (pageNum == 1) {
                            loadingView.showError();
                        } else {
                            pageNum--;
                        }
                    }
                });
    }

    protected void showRecords() {
        // Page 1 replaces the list instead of appending to it.
        if (pageNum == 1) {
            adapter.clear();
        }

        // An empty first page switches to the no-content text set in afterViews.
        if (pageNum == 1
                && (records.getRecords() == null || records.getRecords().size() == 0)) {
            loadingView.showNoContent();
        } else {
            // A page with fewer than 20 records counts as the last one; 13 rows, for example, turn
            // off further pull-up loading.
            if (records == null || records.getRecords() == null || records.getRecords().size() < 20) {
                recordList.setHasMoreData(false);
            }
            loadingView.showContent();
            AdapterUtil
                    .addItems(adapter, records.getRecords());
            adapter.notifyDataSetChanged();
            recordList.setVisibility(View.VISIBLE);
        }

    }
}
