/*
 * Pull-up load-more footer that changes its status text and spinner for each state the superclass
 * reports: pulling, release, loading, reset and no more data. The spinner is visible only while
 * loading.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;

/**
 * 上拉加载更多的尾部布局
 *
 */
public class Main2FooterLoadLayout extends LoadingLayout {
	private LinearLayout contentLayout;
	private TextView stateText;
	private View progressView;

	public Main2FooterLoadLayout(Context context) {
		super(context);
		initViews(context);
	}

	public Main2FooterLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Looks up views in the layout inflated by createLoadingView. stateText and progressView must
	 * be found, or every state callback throws a NullPointerException.
	 */
	private void initViews(Context context) {
		contentLayout = (LinearLayout)findViewById(R.id.pull_to_refresh_footer_content);
		stateText = (TextView)findViewById(R.id.refreshState);
		progressView = findViewById(R.id.progressBar);
	}
	
	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.pull_to_refre_footer_main2, null);
	}

	/**
	 * Uses the content's laid-out height, and falls back to 60 dp in pixels when the content view
	 * is missing.
	 */
	@Override
	public int getContentSize() {
		if (contentLayout != null) {
			return contentLayout.getHeight();
		} else {
			return (int)(60 * getResources().getDisplayMetrics().density);
		}
	}

	@Override
	protected void onNoMoreData() {
		stateText.setText("没有更多了");
		progressView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onPullToRefresh() {
		stateText.setText("上拉加载更多");
		progressView.setVisibility(View.GONE);
	}
	
	@Override 
	protected void onReleaseToRefresh() {
		stateText.setText("松开加载更多");
		progressView.setVisibility(View.GONE);
	}
	
	/**
	 * Restores the idle pull-up text and hides the spinner before the superclass runs its own
	 * reset.
	 */
	@Override
	protected void onReset() {
		progressView.setVisibility(View.GONE);
		stateText.setText("上拉加载更多");
		super.onReset();
	}
	/**
	 * This is the only state that shows the spinner, together with the loading-more text.
	 */
	@Override
	protected void onRefreshing() {
		stateText.setText("正在加载更多");
		progressView.setVisibility(View.VISIBLE);
	}

}
