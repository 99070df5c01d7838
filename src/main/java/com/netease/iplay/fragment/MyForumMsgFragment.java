/*
 * Lists the user's forum notes page by page through ApiClient.getMyNotes, keeping every loaded
 * note in the notes list, which feeds both the adapter and item taps. pageIndex is set to 1 by
 * pull-down and retry, raised by scroll-loading and lowered when a later page fails. Each
 * successful load clears notes on page 1, appends the parsed page, rebuilds or refreshes the
 * adapter in refreshAdapter, and broadcasts EVENT_FORUM_MES_CLEAR. A tapped note with a thread id
 * opens the thread detail screen.
 */
package com.netease.iplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.netease.iplay.R;
import com.netease.iplay.adapter.NoteAdapter2;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.BbsResponseCallback;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.entity.bbs.NoteEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;

public class MyForumMsgFragment extends BaseRetainFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Holds all pages loaded since the last page-1 load, in list order; onItemClick indexes it by
	 * row position.
	 */
	private ArrayList<NoteEntity> notes = new ArrayList<NoteEntity>();

	protected LoadingView loadingView;

	private CardPullToRefreshListView listView;

	private NoteAdapter2 adapter;

	private int pageIndex = 1;

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_msg_forum, null);
		listView = (CardPullToRefreshListView) view.findViewById(R.id.listView);
		listView.getRefreshableView().setDivider(null);
		listView.setPullRefreshEnabled(true);
		listView.setScrollLoadEnabled(true);
		listView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				loadNotes();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				loadNotes();
			}
		});
		listView.getRefreshableView().setOnItemClickListener(this);

		// The loading view must be found before loadNotes runs, since its callbacks show error and
		// content states on it.
		loadingView = (LoadingView) view.findViewById(R.id.loadingview);
		loadingView.setNoContentTxt("社区还是默默无闻");
		loadingView.setOnRetryListener(new LoadingView.RetryListener() {

			@Override
			public void onRetry() {
				pageIndex = 1;
				loadNotes();
			}
		});
		setupViews();
		loadNotes();
		return view;
	}

	private void refreshAdapter() {
		// Page 1 builds a new adapter over notes; later pages only notify the adapter built then,
		// so a page-1 load must succeed before a later page is shown.
		if (pageIndex == 1) {
			adapter = new NoteAdapter2(getActivity());
			adapter.setNotes(notes);
			listView.getRefreshableView().setAdapter(adapter);
			if (notes == null || notes.size() == 0)
				loadingView.showNoContent();
		} else {
			adapter.notifyDataSetChanged();
		}

		// Sent after every successful load, including an empty one.
		getActivity().sendBroadcast(new Intent("com.netease.iplay.EVENT_FORUM_MES_CLEAR"));
	}

	private void loadNotes() {
		ApiClient.getInstance().getMyNotes(pageIndex,
				new BbsResponseCallback() {

					@Override
					public void onError(Exception ex, String message) {
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
						// A failed later page keeps earlier rows and puts pageIndex back so the
						// same page is asked for again.
						if (pageIndex == 1) {
							loadingView.showError();
						} else {
							pageIndex--;
						}
					}

					@Override
					public void onSuccess(BbsResponseEntity response) {
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
						// The content view is shown first; refreshAdapter switches to no-content
						// when page 1 is empty.
						loadingView.showContent();
						if (pageIndex == 1)
							notes.clear();
						// A null list gives an empty iterator, and the check below then stops at
						// !iterator.hasNext(), so getList() is not read as an array when it is
						// null.
						Iterator<JsonElement> iterator = response.getVariables().getList() == null
								? new ArrayList<JsonElement>().iterator()
								: response.getVariables().getList().getAsJsonArray().iterator();
						// An empty page or one shorter than 20 items is the last one
						if (!iterator.hasNext() || response.getVariables().getList()
								.getAsJsonArray().size() < 20)
							listView.setHasMoreData(false);
						else
							listView.setHasMoreData(true);
						// Example: page 1 with 20 elements keeps scroll-loading on and fills notes
						// with 20 entries; page 2 with 5 appends them, giving 25, and turns it
						// off.
						while (iterator.hasNext()) {
							JsonElement e = iterator.next();
							NoteEntity note = NoteEntity.json2NoteEntity(e
									.toString());
							notes.add(note);
						}

						refreshAdapter();
					}
				});
	}

	private void setupViews() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NoteEntity note = notes.get(position);
		if (note != null && note.getNotevar() != null
				&& !TextUtils.isEmpty(note.getNotevar().getTid())) {
			ForumThreadEntity ft = new ForumThreadEntity();
			ft.setTid(note.getNotevar().getTid());
			// The note's uid is passed as the thread's author id and its pid as thread_pid,
			// alongside the thread id.
			ft.setAuthorid(note.getUid());

			Intent intent = new Intent(getActivity(),
					ForumThreadDetailActivity.class);
			intent.putExtra("thread", ft);
			intent.putExtra("src", true);
			intent.putExtra("thread_pid", note.getNotevar().getPid());
			startActivity(intent);
		}
	}
}
