/*
 * Pull-to-refresh list with a MyHeadLoadLayoutBlack header, a Main2FooterLoadLayout footer and a
 * ColorDrawable of 0x222222 set as the background through setBackgroundDrawable in each
 * constructor.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshListView;

public class MyPullToRefreshListViewBlack extends PullToRefreshListView {

	public MyPullToRefreshListViewBlack(Context context) {
		// Chains to the two-argument constructor, so the background is set twice on this path and
		// pull-load keeps the base setting.
		this(context, null);
		this.setBackgroundDrawable(new ColorDrawable(0x222222));
	}

	public MyPullToRefreshListViewBlack(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundDrawable(new ColorDrawable(0x222222));
	}

	public MyPullToRefreshListViewBlack(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only the three-argument path disables pull-load.
		setPullLoadEnabled(false);
		this.setBackgroundDrawable(new ColorDrawable(0x222222));
	}

	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new MyHeadLoadLayoutBlack(context);
	}

	@Override
	protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
		return new Main2FooterLoadLayout(context);
	}

}
