/*
 * Grid view with pull-to-refresh that supplies a MyHeadLoadLayout as its header and leaves the
 * footer to the base class.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshGridView;

public class MyPullToRefreshGridView extends PullToRefreshGridView {

	public MyPullToRefreshGridView(Context context) {
		// Chains to the two-argument constructor, which keeps the base pull-load setting. Only the
		// three-argument constructor turns pull-load off.
		this(context, null);
	}

	public MyPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPullToRefreshGridView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPullLoadEnabled(false);
	}

	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new MyHeadLoadLayout(context);
	}

}
