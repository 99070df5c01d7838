/*
 * Shows a credit log (积分明细) in a pull-to-refresh list. afterViews configures the list and its
 * refresh listener, then starts the first pull-down refresh. Both pull directions end in loadPage,
 * which fetches the log and hands the parsed entries to showCreditLogs or the failed result to
 * showError. loadPage sets currentPage and the pull-up handler reads it. The view fields must be
 * bound before afterViews runs, which MyCodeListActivity_ does.
 */
package com.netease.iplay;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.adapter.CreditLogAdapter;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.CreditLogEntity;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 积分明细详情
 */

public class MyCodeListActivity extends BaseActivity {

    protected CardPullToRefreshListView listView;

    protected View aboveView;

    protected View tryAgainView;

    protected TextView titleText;

    private CreditLogAdapter adapter;
    /**
     * Next page for a pull-up load; stays 0 until the first successful loadPage, which sets it to
     * page + 1.
     */
    private int currentPage;

    protected void close() {
        finish();
    }

    protected void reload() {
        loadPage(1);
    }

    void afterViews() {
        titleText.setText("积分明细");
        adapter = new CreditLogAdapter(this);

        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setDivider(null);

        listView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page stored by the last success: after loadPage(1) succeeds
                // currentPage is 2, so this calls loadPage(2).
                loadPage(currentPage);
            }
        });
        // Starts a pull-down refresh so the list fills on first display without user action.
        listView.doPullRefreshing(true, 100L);
    }

    protected void loadPage(int page) {
        ApiResult result = Requests.user_credit_log.executeGet();
        switch (result.code) {
            case 0:
                // On success info is cast to a JSONArray, so a code 0 response must carry an
                // array.
                List<CreditLogEntity> list = JsonUtil.toList((JSONArray)result.info, CreditLogEntity.class);
                // Only a success advances the page; page decides currentPage and, through page ==
                // 1, whether showCreditLogs replaces the list, while the request itself takes no
                // arguments.
                currentPage = page + 1;
                showCreditLogs(list, page == 1);
                break;
            default:
                showError(result);
                break;
        }
    }

    protected void showCreditLogs(List<CreditLogEntity> infos, boolean refresh) {
        aboveView.setVisibility(View.GONE);
        tryAgainView.setVisibility(View.GONE);
        Date date = new Date();
        listView.setLastUpdatedLabel(AppSettings.formatDateTime(date));
        // Page 1 clears the adapter first, so a pull-down replaces the list while later pages
        // append to it.
        if (refresh) {
            adapter.clear();
            listView.onPullDownRefreshComplete();

        } else {
            listView.onPullUpRefreshComplete();
        }

        if(infos != null && infos.size() != 0){
            AdapterUtil.addItems(adapter, infos);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            // Both branches mark that no more data remains, so after any completed load the list
            // has nothing further to fetch.
            listView.setHasMoreData(false);
        }else {
            listView.setHasMoreData(false);
        }
    }

    protected void showError(ApiResult result) {
        // Ends the pull-down indicator for every error, including one from a pull-up load.
        listView.onPullDownRefreshComplete();
        switch (result.code) {
            // Code 1001 shows the try-again view, whose click reloads page 1; any other code shows
            // the server message in an alert.
            case 1001:
                tryAgainView.setVisibility(View.VISIBLE);
                break;
            default:
                alert(result.getMsg());
                break;
        }
    }

}
