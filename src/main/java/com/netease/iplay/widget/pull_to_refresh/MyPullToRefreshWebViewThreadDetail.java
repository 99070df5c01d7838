/*
 * Web view with pull-to-refresh that uses a MyHeadLoadLayoutPage header and a MyFooterLoadLayout
 * footer. Every constructor funnels into the three-argument one, which turns pull-load on and sets
 * a ColorDrawable of 0x222222 as the background.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshWebView;

public class MyPullToRefreshWebViewThreadDetail extends PullToRefreshWebView {

	public MyPullToRefreshWebViewThreadDetail(Context context) {
		// Both shorter constructors reach the three-argument one, which already sets the
		// background, so this path applies it three times.
		this(context, null);
		this.setBackgroundDrawable(new ColorDrawable(0x222222));
	}

	public MyPullToRefreshWebViewThreadDetail(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.setBackgroundDrawable(new ColorDrawable(0x222222));
	}

	public MyPullToRefreshWebViewThreadDetail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Unlike the sibling views, this one turns pull-load on, and every constructor reaches
		// this line.
		setPullLoadEnabled(true);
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
