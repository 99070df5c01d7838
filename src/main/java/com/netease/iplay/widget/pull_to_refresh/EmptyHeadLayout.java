/*
 * Refresh header that shows nothing while pulling. It inflates an empty layout and reports a fixed
 * content size.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.iplay.R;
import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;

/**
 * 刷新头布局，下拉的时候什么都不显示
 *
 */
public class EmptyHeadLayout extends LoadingLayout {

	public EmptyHeadLayout(Context context) {
		super(context);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.item_pull_to_refresh_head_empty, null);
	}

	/**
	 * The value is a fixed 130 and is not scaled by display density, unlike the 60 dp fallback in
	 * the other layouts.
	 */
	@Override
	public int getContentSize() {
		return 130;
	}

}
