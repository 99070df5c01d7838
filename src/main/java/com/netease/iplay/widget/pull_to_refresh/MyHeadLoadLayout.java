/*
 * Pull-down header that loops a frame animation while refreshing and stops it in the pull and
 * release states. It starts with refrest_anim. setGrayHeader swaps in gray_refrest_anim and
 * repoints loadAnimation, so later state callbacks drive the new drawable.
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
 * 下拉刷新头布局，可切换为灰色加载动画
 * 
 */
public class MyHeadLoadLayout extends LoadingLayout {
	private LinearLayout headerContent;
	private ImageView loadImage;
	private AnimationDrawable loadAnimation;

	public MyHeadLoadLayout(Context context) {
		super(context);
		initViews(context);
	}

	public MyHeadLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	/**
	 * Call this after construction. The background set here replaces the one from initViews, and
	 * setOneShot(false) must be applied again because this is a new drawable.
	 */
	public void setGrayHeader(){
		loadImage.setBackgroundResource(R.drawable.gray_refrest_anim);
		loadAnimation = (AnimationDrawable) loadImage.getBackground();
		loadAnimation.setOneShot(false);
	}
	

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
				R.layout.pull_to_refre_header, null);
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
}
