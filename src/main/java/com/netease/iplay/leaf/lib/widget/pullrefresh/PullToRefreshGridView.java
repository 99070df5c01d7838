/*
 * Supplies a GridView as the pullable view and reuses the list edge checks, so the grid is ready
 * to pull down when its first item's top is in view and ready to pull up when its last item's
 * bottom lies within the grid.
 */
package com.netease.iplay.leaf.lib.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull-to-refresh GridView: pull down at the top refreshes, pull up at the end loads more.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return PullToRefreshListView.isFirstItemVisible(refreshableView);
	}

	@Override
	protected boolean isReadyForPullUp() {
		return PullToRefreshListView.isLastItemVisible(refreshableView);
	}
}
