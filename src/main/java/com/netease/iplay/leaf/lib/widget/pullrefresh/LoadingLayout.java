package com.netease.iplay.leaf.lib.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of the headers and footers: holds the view made by createLoadingView and turns each state
 * change into one of the on... calls that subclasses override.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private View container;
	private State curState = State.NONE;
	private State preState = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = createLoadingView(context, attrs);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract View createLoadingView(Context context, AttributeSet attrs);

	/**
	 * A hidden layout takes no room, e.g. the load-more footer of a list while scroll loading is off.
	 */
	public void show(boolean show) {
		container.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setLastUpdatedLabel(CharSequence label) {
	}

	@Override
	public void setState(State state) {
		if (curState != state) {
			preState = curState;
			curState = state;
			onStateChanged(state, preState);
		}
	}

	@Override
	public State getState() {
		return curState;
	}

	public State getPreState() {
		return preState;
	}

	@Override
	public void onPull(float scale) {
	}

	protected void onStateChanged(State curState, State oldState) {
		switch (curState) {
		case RESET:
			onReset();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case REFRESHING:
			onRefreshing();
			break;
		case NO_MORE_DATA:
			onNoMoreData();
			break;
		default:
			break;
		}
	}

	protected void onReset() {
	}

	protected void onPullToRefresh() {
	}

	protected void onReleaseToRefresh() {
	}

	protected void onRefreshing() {
	}

	protected void onNoMoreData() {
	}
}
