package com.netease.iplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.bbs.api.BbsApi;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.widget.pull_to_refresh.MyPullToRefreshListView;

public class MyForumMesFragment extends BaseRetainFragment {

	protected MyPullToRefreshListView listView;

	protected View aboveView;

	protected View tryAgainView;

	protected TextView emptyText;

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
	}
}
