/*
 * Pull-down header for turning back to the previous page, built from the same footer layout the
 * footers use. Each state sets its own status text (pull down, release, or going to the previous
 * page) and keeps the progress view hidden. The animated image appears and loops only while
 * refreshing. Reset restores the pull text and hides and stops the animation.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;

/**
 * 下拉翻去上一页的头部布局
 * 
 */
public class MyHeadLoadLayoutPage extends LoadingLayout {
	private LinearLayout contentLayout;
	private TextView stateText;
	private View progressView;
	private AnimationDrawable loadAnimation;
	private ImageView loadImage;


	public MyHeadLoadLayoutPage(Context context) {
		super(context);
		initViews(context);
	}

	public MyHeadLoadLayoutPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * The lookups use footer ids because the inflated layout is pull_to_refre_footer. stateText,
	 * progressView and loadImage must all be found, or the callbacks throw.
	 */
	private void initViews(Context context) {
		contentLayout = (LinearLayout) findViewById(R.id.pull_to_refresh_footer_content);
		stateText = (TextView) findViewById(R.id.refreshState);
		progressView = findViewById(R.id.progressBar);
		loadImage = (ImageView) findViewById(R.id.ivLoad);
		loadImage.setBackgroundResource(R.drawable.refrest_anim);
		loadAnimation = (AnimationDrawable) loadImage.getBackground();
		loadAnimation.setOneShot(false);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(
				R.layout.pull_to_refre_footer, null);
	}

	@Override
	public int getContentSize() {
		if (contentLayout != null) {
			return contentLayout.getHeight();
		} else {
			return (int) (60 * getResources().getDisplayMetrics().density);
		}
	}

	@Override
	protected void onPullToRefresh() {
		stateText.setText("下拉翻去上一页");
		progressView.setVisibility(View.GONE);
		loadImage.setVisibility(View.GONE);
		if (loadAnimation.isRunning()) {
			loadAnimation.stop();
		}
	}

	@Override
	protected void onReleaseToRefresh() {
		stateText.setText("松开翻去上一页");
		progressView.setVisibility(View.GONE);
		loadImage.setVisibility(View.GONE);
		if (loadAnimation.isRunning()) {
			loadAnimation.stop();
		}
	}
	
	/**
	 * progressView stays hidden here and the looping image is shown instead. Stopping first lets
	 * start restart from the first frame.
	 */
	@Override 
	protected void onRefreshing() {
		stateText.setText("正在翻去上一页");
		progressView.setVisibility(View.GONE);
		loadImage.setVisibility(View.VISIBLE);
		if (loadAnimation.isRunning()) {
			loadAnimation.stop();
		}
		loadAnimation.start();
	}
	

	/**
	 * Unlike the footers, this calls the superclass first and then applies its own idle settings,
	 * so these settings are the last ones applied.
	 */
	@Override
	protected void onReset() {
		super.onReset();
		stateText.setText("下拉翻去上一页");
		progressView.setVisibility(View.GONE);
		loadImage.setVisibility(View.GONE);
		if (loadAnimation.isRunning()) {
			loadAnimation.stop();
		}
	}
}
