/*
 * Shows a pull-to-refresh list of cards for one tab, and the position argument chooses the request
 * and the adapter options. The first page is fetched when the tab is first shown, through
 * onLazyLoad. After that, pull-down loads page 1 and scrolling to the end loads the next page.
 * loadPage chooses the endpoint and passes the result to showCards or showError. Both use the page
 * field to decide whether to replace or append rows and whether to roll back. Tapping a row
 * records the visit and opens the detail screen with the card id.
 */
package com.netease.iplay.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.analytics.Analytics;
import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.R;
import com.netease.iplay.adapter.CardAdapter;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.CardEntity;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.widget.LazyFragment;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("InflateParams")
public class CardIndex2Fragment extends LazyFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	protected LoadingView loadingView;

	private CardPullToRefreshListView pullToRefreshListView;
	private CardAdapter adapter;
	/**
	 * Current page, starting at 1; scrolling raises it before the load and showError lowers it
	 * when a later page fails.
	 */
	private int page = 1;
	/**
	 * Tab index from the arguments, 0 when there are none; it chooses the adapter flags, the
	 * analytics event and the request in loadPage.
	 */
	private int position;
	/**
	 * Makes onLazyLoad request the first page only the first time the tab becomes visible.
	 */
	private boolean loaded = false;

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cardindex2, null);
		pullToRefreshListView = (CardPullToRefreshListView) rootView.findViewById(R.id.myPullToRefreshListView);
		loadingView = (LoadingView) rootView.findViewById(R.id.loadView);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setHasMoreData(true);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.line_black));
		Bundle bundle = getArguments();
		if (bundle != null) {
			position = bundle.getInt("position");
		}
		// Position 0 uses adapter mode 0 and turns off pull and scroll loading; its request in
		// loadPage takes no page, so only pull-down refresh remains.
		if (position == 0) {
			adapter = new CardAdapter(getActivity(), 0, false);
			pullToRefreshListView.setPullLoadEnabled(false);
			pullToRefreshListView.setScrollLoadEnabled(false);
		} else {
			// Positions 1 to 4 use adapter mode 1; only position 4 sets the adapter's boolean flag
			// to true.
			if (position == 4) {
				adapter = new CardAdapter(getActivity(), 1, true);
			} else {
				adapter = new CardAdapter(getActivity(), 1, false);
			}
			if (position == 1) {
				// 统计
				Analytics.getInstance().trackEvent("PcGame");
			} else if (position == 2) {
				Analytics.getInstance().trackEvent("MobGame");
			} else if (position == 3) {
				Analytics.getInstance().trackEvent("Key");
			} else if (position == 4) {
				Analytics.getInstance().trackEvent("NeteaseGame");
			}
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to page 1 and turns more-data back on, so a list that had run
				// out can load further pages again.
				pullToRefreshListView.setHasMoreData(true);
				page = 1;
				loadPage(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request and rolled back in showError if it fails,
				// so a retry by scrolling asks for the same page again.
				page++;
				loadPage(page);

			}
		});

		loadingView.setOnRetryListener(new LoadingView.RetryListener() {

			@Override
			public void onRetry() {
				loadPage(1);
			}
		});
		return rootView;
	}

	@Override
	protected void onLazyLoad() {
		if (!loaded) {
			// Set before the request, so a repeated visibility callback does not start a second
			// first-page load.
			loaded = true;
			loadPage(1);
		}
	}

	protected void loadPage(int page) {
		ApiResult result = null;
		// 0 loads the recommended list with no paging, 1 and 2 use card_list with is_mobile_game 1
		// or 0, 3 uses card_ntes_list and 4 uses card_list with is_welfare 1; positions 1 to 4 all
		// pass the page.
		switch (position) {
			case 0:
				result = Requests.recommend_card_list.executeGet();
				break;
			case 1:
				result = Requests.card_list.executeGet("is_mobile_game", "1", "page", page);
				break;
			case 2:
				result = Requests.card_list.executeGet("is_mobile_game", "0", "page", page);
				break;
			case 3:
				result = Requests.card_ntes_list.executeGet("page", page);
				break;
			case 4:
				result = Requests.card_list.executeGet("is_welfare", "1", "page", page);
				break;
			default:
				break;
		}
		// Code 0 means info holds a JSON array, which is converted to CardEntity objects; any
		// other code goes to showError.
		switch (result.code) {
			case 0:
				showCards(JsonUtil.toList((JSONArray) result.info, CardEntity.class));
				break;
			default:
				showError(result);
		}
	}

	protected void showCards(List<CardEntity> cards) {
		loadingView.hide();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.onPullUpRefreshComplete();
		Date nowDate = new Date();
		pullToRefreshListView.setLastUpdatedLabel(AppSettings.formatDateTime(nowDate));
		// The page field decides, not the loadPage argument: on page 1 existing rows are replaced,
		// on later pages new cards are appended.
		if (page == 1) {
			adapter.clear();
		}
		// A null or empty batch stops scroll loading through setHasMoreData(false) and leaves the
		// current rows as they are.
		if (cards == null || cards.size() == 0) {
			pullToRefreshListView.setHasMoreData(false);
		} else {
			AdapterUtil.addItems(adapter, cards);
			adapter.notifyDataSetChanged();
			pullToRefreshListView.setVisibility(View.VISIBLE);
		}
	}

	protected void showError(ApiResult result) {
		loadingView.hide();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.onPullUpRefreshComplete();
		// The full error view, whose retry asks for page 1, appears only when the first page fails
		// and nothing is shown. Otherwise the rows stay and the message is shown as an alert; for
		// example, if page 3 fails, page goes back to 2.
		if (page == 1 && adapter.isEmpty()) {
			loadingView.showError();
		} else {
			if (page > 1) {
				page--;
			}
			alert(result.getMsg());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CardEntity card = (CardEntity) parent.getItemAtPosition(position);
		// The visit is recorded before the detail activity starts; notifyDataSetChanged then
		// redraws the list.
		AppPrefs.recordVisit(getActivity(), "" + card.getId());
		startActivity(new Intent(getActivity(), CardDetailActivity2_.class).putExtra("TERM_ID", "" + card.getId()));
		adapter.notifyDataSetChanged();
	}

}
