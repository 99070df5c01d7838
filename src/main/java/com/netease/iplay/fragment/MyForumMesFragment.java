/*
 * Loads the first page of forum messages with a blocking BbsApi call, keeps the reply in a field,
 * and posts showMessages to the list's thread, which turns each JSON element of the reply's list
 * into a NoteEntity and installs a fresh NoteAdapter2. Pull-load is off and only page 1 is
 * requested from onInitView.
 */
package com.netease.iplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.netease.iplay.R;
import com.netease.iplay.adapter.NoteAdapter2;
import com.netease.iplay.bbs.api.BbsApi;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.NoteEntity;
import com.netease.iplay.widget.pull_to_refresh.MyPullToRefreshListView;

import java.util.ArrayList;

public class MyForumMesFragment extends BaseRetainFragment {

	protected MyPullToRefreshListView listView;

	protected View aboveView;

	protected View tryAgainView;

	protected TextView emptyText;

	/**
	 * Written by loadPage on the calling thread and read by showMessages after the post, so the
	 * reply crosses threads through this field.
	 */
	BbsResponseEntity response;

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_forum_mes_fragment, null);
		listView = (MyPullToRefreshListView) view.findViewById(R.id.myPullToRefreshListView);
		listView.setPullLoadEnabled(false);
		aboveView = view.findViewById(R.id.aboveView);
		tryAgainView = view.findViewById(R.id.tryAgainView);
		emptyText = (TextView) view.findViewById(R.id.emptyText);
		loadPage(1);
		return view;
	}

	// The generated subclass runs this on a background thread
	void loadPage(int page) {
		response = BbsApi.getInstance().getMessages(page);
		// Posting moves the adapter and visibility changes onto the thread that owns the list
		// view.
		listView.post(new Runnable() {
			@Override
			public void run() {
				showMessages();
			}
		});
	}

	// The messages are read and shown as the forum notices' rows; none shows emptyText.
	private void showMessages() {
		ArrayList<NoteEntity> messages = new ArrayList<NoteEntity>();
		// A null reply, variables or list at any level leaves the list empty, which shows
		// emptyText.
		if (response != null && response.getVariables() != null && response.getVariables().getList() != null) {
			for (JsonElement message : response.getVariables().getList().getAsJsonArray()) {
				messages.add(NoteEntity.json2NoteEntity(message.toString()));
			}
		}
		// A new adapter replaces the previous one on every call rather than updating it.
		NoteAdapter2 adapter = new NoteAdapter2(getActivity());
		adapter.setNotes(messages);
		listView.getRefreshableView().setAdapter(adapter);
		emptyText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
