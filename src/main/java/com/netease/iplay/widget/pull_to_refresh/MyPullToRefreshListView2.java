/*
 * Pull-to-refresh list that uses a MyHeadLoadLayout2 header, leaves the footer to the base class
 * and sets a ColorDrawable of 0x222222 as the background in every constructor.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshListView;

public class MyPullToRefreshListView2 extends PullToRefreshListView {

	public MyPullToRefreshListView2(Context context) {
		this(context, null);
		// The delegated constructor already sets this background. View.setBackground needs API 16,
		// unlike the setBackgroundDrawable used by the sibling views.
		this.setBackground(new ColorDrawable(0x222222));
	}

	public MyPullToRefreshListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackground(new ColorDrawable(0x222222));
	}

	public MyPullToRefreshListView2(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only this constructor disables pull-load.
		setPullLoadEnabled(false);
		this.setBackground(new ColorDrawable(0x222222));
	}

	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new MyHeadLoadLayout2(context);
	}

}
