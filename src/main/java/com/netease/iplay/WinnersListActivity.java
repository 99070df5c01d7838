/*
 * Shows a two-column pull-to-refresh grid of winners for termId, fetched page by page. Pulling
 * down or calling reload fetches page 1, and pulling up fetches nextPage. A code 0 result is
 * parsed into a WinnerListEntity and passed to onItemsLoaded, and any other code goes to
 * handleError. nextPage advances only after a non-empty page has been added.
 */
package com.netease.iplay;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.iplay.adapter.WinnerAdapter;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.ItemWinnerEntity;
import com.netease.iplay.entity.WinnerListEntity;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshGridView;

import java.util.List;

public class WinnersListActivity extends BaseActivity {

	protected TextView titleView;
	protected PullToRefreshGridView gridView;
	
	protected String termId;
	protected View errorView;
	protected View loadingView;
	
	private WinnerAdapter adapter;
	/**
	 * Starts at 1 and becomes page + 1 after each non-empty load.
	 */
	private int nextPage = 1;
	
	protected void afterViews() {
		titleView.setText(getTitle());
		
		gridView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadPage(1);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadPage(nextPage);
			}
		});
		
		adapter = new WinnerAdapter(this);
		GridView refreshableView = gridView.getRefreshableView();
		refreshableView.setSelector(android.R.color.transparent);
		refreshableView.setAdapter(adapter);
		refreshableView.setNumColumns(2);
		
		loadPage(1);
	}
	
	protected void closeActivity() {
		finish();
	}
	
	protected void reload() {
		errorView.setVisibility(View.GONE);
		loadPage(1);
	}
	
	protected void loadPage(int page) {
		ApiResult result = Requests.yaohao_winner_log.executeGet("term_id",termId,"page",page);
		switch(result.code) {
		case 0:
			WinnerListEntity winnerListEntity = (WinnerListEntity) JsonUtil.toBean(result.info, WinnerListEntity.class);
			onItemsLoaded(winnerListEntity.getItems(),page);
			break;
		default:
			handleError(result);
		}
	}
	
	protected void handleError(ApiResult result) {
		// Only code 1001 shows the error view. Other failures leave the list as it was.
		loadingView.setVisibility(View.GONE);
		gridView.onPullDownRefreshComplete();
		gridView.onPullUpRefreshComplete();
		switch(result.code) {
		case 1001:
			errorView.setVisibility(View.VISIBLE);
			break;
		}
	}

	void onItemsLoaded(List<ItemWinnerEntity> itemEntities,int page) {
		loadingView.setVisibility(View.GONE);
		// Page 1 replaces the list, and clearing the adapter and re-enabling more data lets a
		// pull-down restart paging after the end was reached.
		if(page == 1) {
			adapter.clear();
			gridView.setHasMoreData(true);
			gridView.onPullDownRefreshComplete();
		} else {
			gridView.onPullUpRefreshComplete();
		}
		
		// A null or empty page marks the end and leaves nextPage unchanged. For example, after
		// pages 1 and 2 return items, nextPage is 3; an empty page 3 then sets hasMoreData to
		// false with nextPage still 3.
		if(itemEntities == null || itemEntities.size() == 0) {
			gridView.setHasMoreData(false);
			return;
		}
		
		AdapterUtil.addItems(adapter, itemEntities);
		adapter.notifyDataSetChanged();
		nextPage = page + 1;
	}
	
}
