/*
 * Lists the user's messages page by page through ApiClient.getMessages, clears the unread count on
 * open and broadcasts EVENT_MES_CLEAR when that succeeds, and opens a different screen for a
 * tapped message depending on its type, welfare flag, text and term id. The field pageIndex is
 * shared by every load: pull-down sets it to 1, scroll-loading raises it before the request, and a
 * failed later page lowers it back. showMessages replaces the adapter contents when pageIndex is 1
 * and appends otherwise, and turns scroll-loading off after a short page.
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
import com.netease.iplay.adapter.MessageAdapter2;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.boon.CardActivity_;
import com.netease.iplay.boon.MyBoonExchangeRecordActivity_;
import com.netease.iplay.entity.MessageEntity;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.leaf.lib.util.HtmlUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.List;

public class MyCMGragment extends BaseRetainFragment implements AdapterView.OnItemClickListener {

	protected CardPullToRefreshListView listView;

	protected LoadingView loadingView;

	private MessageAdapter2 adapter;

	/**
	 * Page number of the request in flight or last loaded, starting at 1.
	 */
	private int pageIndex = 1;

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_cm_fragment, null);
		listView = (CardPullToRefreshListView) view.findViewById(R.id.myPullToRefreshListView);
		loadingView = (LoadingView) view.findViewById(R.id.loadingview);
		loadingView.setNoContentTxt("福利还是默默无闻");
		// Further pages come from scrolling to the end rather than from a pull-up gesture.
		listView.setPullLoadEnabled(false);
		listView.setHasMoreData(true);
		listView.setScrollLoadEnabled(true);
		listView.getRefreshableView().setDivider(null);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				// Re-enables scroll-loading that a short page earlier may have switched off;
				// showMessages never sets it back to true on its own.
				listView.setHasMoreData(true);
				loadMessages();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request; onError lowers it again, so a failed page 3 leaves
				// pageIndex at 2 and the next scroll asks for page 3 again.
				pageIndex++;
				loadMessages();
			}
		});

		adapter = new MessageAdapter2(getActivity());
		listView.getRefreshableView().setAdapter(adapter);
		loadingView.setOnRetryListener(new LoadingView.RetryListener() {
			@Override
			public void onRetry() {
				// The error view is shown only when page 1 fails, and pageIndex stays 1 then, so
				// this fetches the first page again.
				loadMessages();
			}
		});

		// The unread count is cleared once per view creation, before the first page is requested;
		// its errors are ignored.
		sendClearBroadcast();
		loadMessages();
		return view;
	}

	protected void sendClearBroadcast() {
		ApiClient.getInstance().clearUnreadMsgCount(
				new JsonResponseCallback<String>() {
					@Override
					public void onError(Exception ex, String message) {
					}

					@Override
					public void onSuccess(String json) {
						onClearSuccess(json);
					}

					public void onClearSuccess(String json) {
						// The reply can arrive after the fragment left its activity or the
						// activity began finishing, so the broadcast is skipped then.
						if (getActivity() != null && !getActivity().isFinishing()) {
							getActivity().sendBroadcast(
									new Intent(
											"com.netease.iplay.EVENT_MES_CLEAR"));
						}
					}
				});
	}

	protected void loadMessages() {
		ApiClient.getInstance().getMessages(pageIndex,
				new JsonResponseCallback<List<MessageEntity>>() {

					@Override
					public void onError(Exception ex, String message) {
						// Both indicators are finished because the request may come from either
						// gesture or from the first load.
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
						if (pageIndex == 1) {
							loadingView.showError();
						} else {
							pageIndex--;
						}
						// The message is shown for page 1 and later pages alike.
						alert(message);
					}

					@Override
					public void onSuccess(List<MessageEntity> data) {
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
						showMessages(data);
					}
				});
	}

	protected void showMessages(List<MessageEntity> data) {
		// Page 1 replaces the list, so a refresh that returns nothing leaves the adapter empty and
		// shows the no-content view.
		if (pageIndex == 1) {
			adapter.clear();
		}
		// An empty later page falls through to the else branch: it turns scroll-loading off and
		// adds no rows, keeping what is already shown.
		if (pageIndex == 1 && (data == null || data.size() == 0)) {
			loadingView.showNoContent();
		} else {
			// A page shorter than 20 items is the last one
			if (data == null || data.size() < 20) {
				listView.setHasMoreData(false);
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
		MessageEntity entity = adapter.getItem(position);
		if (entity != null) {
			String text = entity.getText();
			// Type 100 taps do nothing and type 30 opens the exchange record screen; any other
			// type goes by the welfare flag and text below.
			if (entity.getMsg_type() == 100) {
			} else if (entity.getMsg_type() == 30) {
				Intent intent = new Intent(getActivity(),
						MyBoonExchangeRecordActivity_.class);
				startActivity(intent);
			} else {
				// Both branches open the card screen when the text holds both fixed phrases,
				// passing is_boon true for welfare messages and false otherwise; in every other
				// case they open the card detail for the term id.
				if (entity.is_welfare()) {
					if (text != null && text.contains("恭喜") && text.contains("摇中")) {
						Intent intent = new Intent(getActivity(),
								CardActivity_.class);
						intent.putExtra("is_boon", true);
						startActivity(intent);
					} else {
						String termID = entity.getTerm_id();
						// A blank term id opens nothing.
						if (!HtmlUtil.isBlank(termID))
							startActivity(new Intent(getActivity(),
									CardDetailActivity2_.class).putExtra(
									"TERM_ID", termID));
					}
				} else {
					if (text != null && text.contains("恭喜") && text.contains("摇中")) {
						Intent intent = new Intent(getActivity(),
								CardActivity_.class);
						intent.putExtra("is_boon", false);
						startActivity(intent);
					} else {
						String termID = entity.getTerm_id();
						if (!HtmlUtil.isBlank(termID))
							startActivity(new Intent(getActivity(),
									CardDetailActivity2_.class).putExtra(
									"TERM_ID", termID));
					}
				}
			}

		}
	}

}
