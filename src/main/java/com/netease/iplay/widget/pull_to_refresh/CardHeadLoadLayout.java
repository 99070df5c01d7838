/*
 * Pull-down refresh header that inflates the shared header layout and loops a gray frame animation
 * only while refreshing. The pull and release states stop the animation.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.iplay.R;
import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;

/**
 * 下拉刷新头布局，使用灰色加载动画
 *
 */
public class CardHeadLoadLayout extends LoadingLayout {
	private LinearLayout headerContent;
	private ImageView loadImage;
	private AnimationDrawable loadAnimation;

	public CardHeadLoadLayout(Context context) {
		super(context);
		initViews(context);
	}

	public CardHeadLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Expects the views from createLoadingView to be attached once the superclass constructor
	 * returns, otherwise findViewById gives null. setOneShot(false) makes the frames repeat until
	 * stopped.
	 */
	private void initViews(Context context) {
		headerContent = (LinearLayout)findViewById(R.id.pull_to_refresh_header_content);
		loadImage = (ImageView)findViewById(R.id.ivLoad);
		loadImage.setBackgroundResource(R.drawable.gray_refrest_anim);
		loadAnimation = (AnimationDrawable) loadImage.getBackground();
		loadAnimation.setOneShot(false);
	}
	
	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.pull_to_refre_header, null);
	}

	/**
	 * Returns the header content's laid-out height, which is 0 before layout. If the content view
	 * was not found, it falls back to 60 dp in pixels, for example 120 at density 2.
	 */
	@Override
	public int getContentSize() {
		if (headerContent != null) {
			return headerContent.getHeight();
		} else {
			return (int)(60 * getResources().getDisplayMetrics().density);
		}
	}
	
	@Override
	protected void onPullToRefresh() {
		if (loadAnimation.isRunning()) {
			loadAnimation.stop();
		}
	}

	@Override
	protected void onReleaseToRefresh() {
		if (loadAnimation.isRunning()) {
			loadAnimation.stop();
		}
	}

	/**
	 * Stopping first lets start begin again from the first frame rather than leaving a running
	 * animation where it is.
	 */
	@Override
	protected void onRefreshing() {
		if (loadAnimation.isRunning()) {
			loadAnimation.stop();
		}
		loadAnimation.start();
	}
}
