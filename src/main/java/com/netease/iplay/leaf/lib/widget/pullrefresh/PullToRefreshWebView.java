package com.netease.iplay.leaf.lib.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.netease.iplay.widget.ObserableWebView;

/**
 * This class is used to generate the PullToRefreshWebView object, which is
 * inherited from {@link PullToRefreshBase} .
 */
public class PullToRefreshWebView extends PullToRefreshBase<ObserableWebView> {
	@Override
	protected ObserableWebView createRefreshableView(Context context, AttributeSet attrs) {
		return createWebView(context, attrs);
	}

	/**
	 * create new instance with context
	 * 
	 * @param context
	 */
	public PullToRefreshWebView(Context context) {
		this(context, null);
	}

	/**
	 * create new instance with context and attr
	 * 
	 * @param context
	 * @param attrs
	 */
	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * create new instance with context, attr and defStyle
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PullToRefreshWebView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * create web view with the given {@link Context}; the
	 * {@link AttributeSet} is not used
	 * 
	 * @param context
	 * @param attrs
	 * @return the new web view
	 */
	protected ObserableWebView createWebView(Context context,
			AttributeSet attrs) {
		ObserableWebView webview;
		webview = new ObserableWebView(context);
		return webview;
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Pulling from the start is allowed only when the web view is scrolled to its very top.
		return refreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		// getContentHeight is in CSS pixels, so it is scaled to screen pixels; e.g. content height
		// 1000 at scale 1.5 gives 1500.
		float exactContentHeight = (float) Math
				.floor(refreshableView.getContentHeight()
						* refreshableView.getScale());
		// Counts as the bottom once scrollY reaches content height minus view height, less 8
		// pixels of slack; e.g. 1500 - 800 - 8 = 692.
		return refreshableView.getScrollY() >= exactContentHeight
				- refreshableView.getHeight() - 8.0f;
	}
}
