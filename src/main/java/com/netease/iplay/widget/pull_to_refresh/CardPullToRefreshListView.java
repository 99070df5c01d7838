/*
 * Pull-to-refresh list that plugs in the gray card header and the Main2 footer through the
 * superclass's factory methods. The attrs passed to those factory methods are not used.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshListView;

/**
 * Card Pull To Refresh ListView
 * 
 */
public class CardPullToRefreshListView extends PullToRefreshListView {

	public CardPullToRefreshListView(Context context) {
		this(context, null);
	}

	public CardPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor turns off pull-up loading. The one- and two-argument constructors go
	 * straight to the superclass and leave that setting as the superclass sets it.
	 */
	public CardPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPullLoadEnabled(false);
	}
	
	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new CardHeadLoadLayout(context);
	}
	
	@Override
	protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
		return new Main2FooterLoadLayout(context);
	}
}
