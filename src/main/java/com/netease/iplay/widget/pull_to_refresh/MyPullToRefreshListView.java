/*
 * List view with pull-to-refresh that supplies a MyHeadLoadLayout header and a
 * Main2FooterLoadLayout footer through the base class's factory hooks.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshListView;

public class MyPullToRefreshListView extends PullToRefreshListView {

	public MyPullToRefreshListView(Context context) {
		this(context, null);
	}

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPullToRefreshListView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Pull-load is switched off only on this path. Instances built with one or two arguments
		// keep the base setting.
		setPullLoadEnabled(false);
	}

	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new MyHeadLoadLayout(context);
	}

	@Override
	protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
		return new Main2FooterLoadLayout(context);
	}

}
