/*
 * WebView that forwards each onScrollChanged call to one optional callback after the WebView has
 * handled it, passing the new and old horizontal and vertical scroll offsets.
 */
package com.netease.iplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that tells its scroll changes to a callback.
 */
public class ObserableWebView extends WebView {
	private OnScrollChangedCallback onScrollChangedCallback;

	public ObserableWebView(Context context) {
		super(context);
	}

	public ObserableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedCallback != null) {
			// l and t are the new left and top scroll offsets in pixels, and oldl and oldt are the
			// previous ones.
			onScrollChangedCallback.onScroll(l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		this.onScrollChangedCallback = onScrollChangedCallback;
	}

	public interface OnScrollChangedCallback {
		void onScroll(int l, int t, int oldl, int oldt);
	}
}
