/*
 * Pull-to-refresh list with a MyHeadLoadLayoutPage header, a MyFooterLoadLayout footer and a
 * ColorDrawable of 0x222222 set as the background in each constructor.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshListView;

public class MyPullToRefreshListViewPage extends PullToRefreshListView {

	public MyPullToRefreshListViewPage(Context context) {
		// Chains to the two-argument constructor, so the background is applied twice, and
		// pull-load keeps the base setting.
		this(context, null);
		this.setBackgroundDrawable(new ColorDrawable(0x222222));
	}

	public MyPullToRefreshListViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundDrawable(new ColorDrawable(0x222222));
	}

	public MyPullToRefreshListViewPage(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Pull-load is disabled only when this three-argument constructor is used.
		setPullLoadEnabled(false);
		this.setBackgroundDrawable(new ColorDrawable(0x222222));
	}

	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new MyHeadLoadLayoutPage(context);
	}

	@Override
	protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
		return new MyFooterLoadLayout(context);
	}

}
