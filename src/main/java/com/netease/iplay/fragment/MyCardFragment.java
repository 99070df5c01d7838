/*
 * Lists the user's claimed cards page by page through ApiClient.getCardList and opens the card
 * detail screen for a tapped row. pageIndex is reset to 1 by pull-down and retry, raised by
 * scroll-loading, and lowered again when a later page fails; showCards clears the adapter on page
 * 1, appends otherwise, and sets hasMoreData from each page's size.
 */
package com.netease.iplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.R;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.boon.adapter.MyCardAdapter;
import com.netease.iplay.boon.entity.MyCardEntity;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.List;

public class MyCardFragment extends BaseRetainFragment implements
		AdapterView.OnItemClickListener {

	protected LoadingView loadingView;

	protected CardPullToRefreshListView listView;

	private MyCardAdapter adapter;

	private int pageIndex = 1;

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_boon, null);
		listView = (CardPullToRefreshListView) view.findViewById(R.id.myPullToRefreshListView);
		loadingView = (LoadingView) view.findViewById(R.id.loadingview);
		loadingView.setNoContentTxt("你还未领取礼包");
		listView.setPullRefreshEnabled(true);
		listView.setScrollLoadEnabled(true);
		listView.getRefreshableView().setScrollBarStyle(
				View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.getRefreshableView().setOnItemClickListener(this);

		adapter = new MyCardAdapter(getActivity());
		listView.getRefreshableView().setAdapter(adapter);

		loadingView.setOnRetryListener(new LoadingView.RetryListener() {

			@Override
			public void onRetry() {
				// Retry restarts from the first page; the error view is shown only for a failed
				// page 1.
				pageIndex = 1;
				loadCards();
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				loadCards();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request; a failure puts it back so the same page is requested
				// on the next scroll.
				pageIndex++;
				loadCards();
			}
		});

		loadCards();
		return view;
	}

	protected void loadCards() {
		// The page number is sent as a decimal string, so page 2 becomes "2".
		ApiClient.getInstance().getCardList("" + pageIndex,
				new JsonResponseCallback<List<MyCardEntity>>() {

					@Override
					public void onError(Exception ex, String message) {
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
						// A failed later page keeps the rows already shown and shows no message.
						if (pageIndex == 1) {
							loadingView.showError();
						} else {
							pageIndex--;
						}
					}

					@Override
					public void onSuccess(List<MyCardEntity> data) {
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
						showCards(data);
					}
				});
	}

	protected void showCards(List<MyCardEntity> data) {
		if (pageIndex == 1) {
			adapter.clear();
		}
		// A first page with no rows shows the no-content view; an empty later page only turns
		// scroll-loading off.
		if (pageIndex == 1 && (data == null || data.size() == 0)) {
			loadingView.showNoContent();
		} else {
			// A page shorter than 20 items is the last one
			if (data == null || data.size() < 20) {
				listView.setHasMoreData(false);
			} else {
				listView.setHasMoreData(true);
			}
			loadingView.showContent();
			AdapterUtil.addItems(adapter, data);
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final MyCardEntity gcard = (MyCardEntity) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), CardDetailActivity2_.class);
		// The row's id becomes the TERM_ID extra as a string, for example id 15 gives "15".
		intent.putExtra("TERM_ID", "" + gcard.getId());
		startActivity(intent);
	}
}
