/*
 * Pull-to-refresh list that keeps the base header and supplies a Main2FooterLoadLayout footer.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshListView;

public class MyPullToRefreshListViewMain2 extends PullToRefreshListView {

	public MyPullToRefreshListViewMain2(Context context) {
		// Chains to the two-argument constructor, so it also gets setHasMoreData(false).
		this(context, null);
	}

	public MyPullToRefreshListViewMain2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHasMoreData(false);
	}

	public MyPullToRefreshListViewMain2(Context context,
			AttributeSet attrs, int defStyle) {
		// Unlike the two-argument path, this one does not call setHasMoreData(false).
		super(context, attrs, defStyle);
	}

	@Override
	protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
		return new Main2FooterLoadLayout(context);
	}

}
