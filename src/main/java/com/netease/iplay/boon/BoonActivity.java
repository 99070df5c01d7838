/*
 * Shows the welfare card list one page at a time, with pull-down refresh and pull-up loading of
 * the next page. afterViews wires the bound views and requests page 1. loadCards makes a blocking
 * request; on success it hands the parsed cards to showCards, which appends them or replaces the
 * list. The page field is shared by both refresh listeners, the retry listener and the failure
 * path. Because the request blocks and failures post back with runOnUiThread, loadCards is meant
 * to run off the main thread, as the generated subclass arranges.
 */
package com.netease.iplay.boon;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.MineBoonActivity_;
import com.netease.iplay.R;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.boon.adapter.BoonCardAdapter;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.CardEntity;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.util.NetworkUtils;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class BoonActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	protected TextView titleView;

	protected LoadingView loadingView;

	protected TextView exchangeButton;

	protected CardPullToRefreshListView listView;

	protected void goBack() {
		finish();
	}

	protected void openMineBoon() {
		// Opens only when the network is available; otherwise the tap does nothing.
		if (NetworkUtils.isAvailable(this)) {
			startActivity(new Intent(this, MineBoonActivity_.class));
		}
	}

	protected void openExchangeRecord() {
		if (NetworkUtils.isAvailable(this)) {
			startActivity(new Intent(this, MyBoonExchangeRecordActivity_.class));
		}
	}

	/**
	 * Last requested page, 1-based. Pull-down and retry reset it to 1, pull-up increments it
	 * before requesting, and a failed later page steps it back.
	 */
	private int page = 1;

	private BoonCardAdapter adapter;

	// 视图绑定后初始化列表并加载第一页
	protected void afterViews() {
		titleView.setText(getResources().getString(R.string.point_boon));
		exchangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(BoonActivity.this, ExchangeActivity.class);
				startActivity(intent);
			}
		});
		// Pull-down fires onPullDownToRefresh and scroll-to-end fires onPullUpToRefresh; both go
		// through the listener set below.
		listView.setPullRefreshEnabled(true);
		listView.setScrollLoadEnabled(true);
		ListView lv = listView.getRefreshableView();
		lv.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		lv.setOnItemClickListener(this);
		adapter = new BoonCardAdapter(this);
		listView.getRefreshableView().setAdapter(adapter);
		// Retry from the error view always restarts at page 1, so showCards clears the adapter
		// before adding results.
		loadingView.setOnRetryListener(new LoadingView.RetryListener() {
			@Override
			public void onRetry() {
				page = 1;
				loadCards(page);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				page = 1;
				loadCards(page);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				// Example: after page 2 has loaded, pulling up sets page to 3 and requests it. If
				// that fails, the failure path steps it back to 2, so the next pull-up asks for 3
				// again.
				page++;
				loadCards(page);
			}
		});
		// Matches the field's initial value of 1, so showCards treats this load as a fresh list.
		loadCards(1);
	}

	/**
	 * The parameter picks the page to request, while the page field holds paging state. The
	 * success path passes the list to showCards, which reads the field to decide whether to clear
	 * the list first.
	 */
	protected void loadCards(int page) {
		// Asks only for welfare cards (is_welfare=1) on the given page.
		ApiResult result = Requests.card_list.executeGet("is_welfare", "1", "page", page);
		switch (result.code) {
		case 0:
			// Code 0 means success. info must then be a JSON array; any other type throws
			// ClassCastException here.
			showCards(JsonUtil.toList((JSONArray) result.info, CardEntity.class));
			break;
		default:
			// A final copy of the parameter, so the runnable can compare it with the field later.
			final int failedPage = page;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listView.onPullDownRefreshComplete();
					listView.onPullUpRefreshComplete();
					// Checks the field, not the parameter; an error on a later page ends the refresh
					// indicators, keeps the loaded items and steps the page back so it is requested again.
					if (BoonActivity.this.page == 1) {
						loadingView.showError();// 加载失败
					} else if (BoonActivity.this.page == failedPage) {
						BoonActivity.this.page--;
					}
				}
			});
			break;
		}
	}

	/**
	 * Ends both refresh indicators and stamps the current time as the last-updated label. On page
	 * 1 the adapter is cleared first, so a refresh replaces the list instead of appending. An
	 * empty or null result turns off further scroll loading and adds nothing.
	 */
	protected void showCards(List<CardEntity> cards) {
		loadingView.showContent();
		listView.onPullDownRefreshComplete();
		listView.onPullUpRefreshComplete();
		Date date = new Date();
		listView.setLastUpdatedLabel(AppSettings.formatDateTime(date));
		if (page == 1) {
			adapter.clear();
		}
		// Example: a pull-down that returns no cards leaves the adapter cleared and stops scroll
		// loading, and the list's visibility is left unchanged.
		if (cards == null || cards.size() == 0) {
			listView.setHasMoreData(false);
		} else {
			AdapterUtil.addItems(adapter, cards);
			adapter.notifyDataSetChanged();
			// The list only becomes visible once a non-empty page has arrived.
			listView.setVisibility(View.VISIBLE);// loadingview结束，才显示pull reflush list
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row is marked read by its id before the detail screen opens. The id goes to
		// the detail screen as a string extra named TERM_ID.
		CardEntity entity = (CardEntity) parent.getItemAtPosition(position);
		AppPrefs.markRead(this, entity.getId() + "");
		Intent intent = new Intent(this, CardDetailActivity2_.class);
		intent.putExtra("TERM_ID", entity.getId() + "");
		startActivity(intent);
		// Redraws the list after the read mark has been stored.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The ExchangeBoon case does nothing here; that button's click is handled by the listener
		// set in afterViews.
		switch (v.getId()) {
		case R.id.ExchangeBoon:

			break;
		default:
			break;
		}
	}
}
