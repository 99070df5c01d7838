/*
 * Pull-up footer whose texts depend on a lastPage flag. On the last page it uses the load-more
 * strings, otherwise the next-page strings. Each state callback rereads the flag, so setIsLastPage
 * changes the text only at the next state change. The spinner is visible only while refreshing.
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

public class MyFooterLoadLayout extends LoadingLayout {
	private LinearLayout contentLayout;
	private TextView stateText;
	private View progressView;
	/**
	 * Defaults to false, so the footer shows the next-page texts until setIsLastPage(true) is
	 * called.
	 */
	private boolean lastPage;

	public void setIsLastPage(boolean isLastPage) {
		lastPage = isLastPage;
	}

	public MyFooterLoadLayout(Context context) {
		super(context);
		initViews(context);
	}

	public MyFooterLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * stateText and progressView must be found in the inflated footer layout, or the state
	 * callbacks throw.
	 */
	private void initViews(Context context) {
		contentLayout = (LinearLayout) findViewById(R.id.pull_to_refresh_footer_content);
		stateText = (TextView) findViewById(R.id.refreshState);
		progressView = findViewById(R.id.progressBar);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(
				R.layout.pull_to_refre_footer, null);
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
			return (int) (60 * getResources().getDisplayMetrics().density);
		}
	}

	@Override
	protected void onPullToRefresh() {
		if (lastPage) {
			stateText.setText(R.string.pullUpToLoadMore);
		} else {
			stateText.setText(R.string.pullUpToNextPage);
		}
		progressView.setVisibility(View.GONE);
	}

	@Override
	protected void onReleaseToRefresh() {
		if (lastPage) {
			stateText.setText(R.string.releaseToLoadMore);
		} else {
			stateText.setText(R.string.releaseToNextPage);
		}
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Hides the spinner and restores the pull text for the current flag before the superclass
	 * reset runs.
	 */
	@Override
	protected void onReset() {
		progressView.setVisibility(View.GONE);
		if (lastPage) {
			stateText.setText(R.string.pullUpToLoadMore);
		} else {
			stateText.setText(R.string.pullUpToNextPage);
		}
		super.onReset();
	}

	/**
	 * On the last page this shows loadingNewReply, otherwise forwardingNextPage. In both cases the
	 * spinner is shown.
	 */
	@Override
	protected void onRefreshing() {
		if (lastPage) {
			stateText.setText(R.string.loadingNewReply);
		} else {
			stateText.setText(R.string.forwardingNextPage);
		}
		progressView.setVisibility(View.VISIBLE);
	}

}
