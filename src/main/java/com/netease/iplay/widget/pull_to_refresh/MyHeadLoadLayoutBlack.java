/*
 * Pull-down header built from the black-style layout. It loops refrest_anim while refreshing and
 * stops it in the pull and release states.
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
 * 下拉刷新头布局，使用黑色样式的布局
 * 
 */
public class MyHeadLoadLayoutBlack extends LoadingLayout {
	private LinearLayout headerContent;
	private ImageView loadImage;
	private AnimationDrawable loadAnimation;

	public MyHeadLoadLayoutBlack(Context context) {
		super(context);
		initViews(context);
	}

	public MyHeadLoadLayoutBlack(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Expects ivLoad inside the black header layout, because its background is set straight away.
	 * setOneShot(false) keeps the frames looping.
	 */
	private void initViews(Context context) {
		headerContent = (LinearLayout) findViewById(R.id.pull_to_refresh_header_content);
		loadImage = (ImageView) findViewById(R.id.ivLoad);
		loadImage.setBackgroundResource(R.drawable.refrest_anim);
		loadAnimation = (AnimationDrawable) loadImage.getBackground();
		loadAnimation.setOneShot(false);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(
				R.layout.pull_to_refre_header_black, null);
	}

	/**
	 * Uses the content's laid-out height, and falls back to 60 dp in pixels when the header
	 * content is missing.
	 */
	@Override
	public int getContentSize() {
		if (headerContent != null) {
			return headerContent.getHeight();
		} else {
			return (int) (60 * getResources().getDisplayMetrics().density);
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
	 * Stopping first lets start restart the loop from the first frame.
	 */
	@Override
	protected void onRefreshing() {
		if (loadAnimation.isRunning()) {
			loadAnimation.stop();
		}
		loadAnimation.start();
	}

	/**
	 * This only delegates to the superclass, so reset does not itself stop the animation.
	 */
	@Override
	protected void onReset() {
		super.onReset();
	}
}
