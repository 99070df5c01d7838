/*
 * A FrameLayout overlay, inflated from widget_loading_view, that shows exactly one of three
 * children (progress, error, no-content text) while it is visible, and hides itself entirely once
 * content is ready. The show methods all go through show(), which turns the overlay on and picks
 * one child. showContent, hide and hideLoading all hide the overlay. A tap on the error view is
 * forwarded to the RetryListener, if one is set.
 */
package com.netease.iplay.widget.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.iplay.R;

/**
 * Covers a screen's content while it loads, when loading failed (a tap retries) or when there is
 * nothing to show; hidden once the content is there. It starts out loading.
 */
public class LoadingView extends FrameLayout {
	private View progressView;
	private View errorView;
	private TextView noContentView;
	private RetryListener retryListener;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as the root attaches the layout's children to this view, so the
		// findViewById calls below only work if the layout defines all three ids.
		LayoutInflater.from(context).inflate(R.layout.widget_loading_view, this);
		// While shown it covers the content, touches included.
		setClickable(true);
		progressView = findViewById(R.id.loading_view_progress);
		errorView = findViewById(R.id.loading_view_error);
		noContentView = (TextView) findViewById(R.id.loading_view_no_content);
		errorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, a tap on the error view does nothing and the error stays
				// shown.
				if (retryListener != null) {
					// Switching to loading before onRetry matters: if the listener reports failure
					// or content synchronously, its call comes last and wins.
					showLoading();
					retryListener.onRetry();
				}
			}
		});
		showLoading();
	}

	/**
	 * Turns the overlay on and makes only the passed child visible; any other view leaves all
	 * three children gone under a visible overlay.
	 */
	private void show(View view) {
		setVisibility(VISIBLE);
		progressView.setVisibility(view == progressView ? VISIBLE : GONE);
		errorView.setVisibility(view == errorView ? VISIBLE : GONE);
		noContentView.setVisibility(view == noContentView ? VISIBLE : GONE);
	}

	public void showLoading() {
		show(progressView);
	}

	public void showError() {
		show(errorView);
	}

	public void showNoContent() {
		show(noContentView);
	}

	public void showContent() {
		// Only the overlay is hidden; the children keep their state, and the next show() call
		// resets all three.
		setVisibility(GONE);
	}

	public void hide() {
		showContent();
	}

	public void hideLoading() {
		showContent();
	}

	public void setNoContentTxt(String text) {
		noContentView.setText(text);
	}

	public void setOnRetryListener(RetryListener retryListener) {
		this.retryListener = retryListener;
	}

	public interface RetryListener {
		void onRetry();
	}
}
