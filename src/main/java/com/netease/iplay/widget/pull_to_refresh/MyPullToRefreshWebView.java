/*
 * Web view with pull-to-refresh that routes every constructor into the three-argument one. Each
 * instance therefore gets pull-load disabled and a ColorDrawable of 0x222222 as its background.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshWebView;

public class MyPullToRefreshWebView extends PullToRefreshWebView {

	public MyPullToRefreshWebView(Context context) {
		this(context, null);
	}

	public MyPullToRefreshWebView(Context context, AttributeSet attrs) {
		// A defStyle of 0 means no default style attribute is looked up.
		this(context, attrs, 0);
	}

	public MyPullToRefreshWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPullLoadEnabled(false);
		this.setBackgroundDrawable(new ColorDrawable(0x222222));
	}

	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		// The pull-down header here is a MyFooterLoadLayout instance.
		return new MyFooterLoadLayout(context);
	}

}
