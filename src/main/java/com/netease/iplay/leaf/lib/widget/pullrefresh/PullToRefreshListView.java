/*
 * Wraps a ListView whose scroll events come back to this class. Besides the base pull-up footer,
 * an optional second footer inside the list loads more when the user scrolls to it.
 * setScrollLoadEnabled adds that footer once and shows or hides it, getFooterLoadingLayout then
 * returns it, and startLoading and onPullUpRefreshComplete keep its state in step with the base
 * footer. The static edge checks are shared with the grid version.
 */
package com.netease.iplay.leaf.lib.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.netease.iplay.leaf.lib.widget.pullrefresh.ILoadingLayout.State;

/**
 * Pull-to-refresh ListView. With scroll loading on, a footer is added at the end of the list and
 * scrolling to it loads more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	/**
	 * Created on the first enable and kept after disabling; null until scroll loading is turned
	 * on.
	 */
	private LoadingLayout loadMoreFooterLayout;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Registered while the base constructor runs, so scroll state changes reach this class
		// from the list's first scroll.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(refreshableView);
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(refreshableView);
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled) {
			if (loadMoreFooterLayout == null) {
				loadMoreFooterLayout = createFooterLoadingLayout(getContext(), null);
				// Added as a footer row that cannot be selected; the null check above keeps it
				// from being added twice.
				refreshableView.addFooterView(loadMoreFooterLayout, null, false);
			}
			loadMoreFooterLayout.show(true);
		} else if (loadMoreFooterLayout != null) {
			loadMoreFooterLayout.show(false);
		}
	}

	@Override
	public LoadingLayout getFooterLoadingLayout() {
		// While scroll loading is on, setHasMoreData acts on the in-list footer instead of the
		// base one.
		return isScrollLoadEnabled() ? loadMoreFooterLayout : super.getFooterLoadingLayout();
	}

	@Override
	protected void startLoading() {
		// The base footer's REFRESHING state is what guards against repeat loads; this only copies
		// that state onto the in-list footer.
		super.startLoading();
		if (loadMoreFooterLayout != null) {
			loadMoreFooterLayout.setState(State.REFRESHING);
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		if (loadMoreFooterLayout != null) {
			loadMoreFooterLayout.setState(State.RESET);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Coming to rest or flinging at the end loads more, unless there is no more data.
		if (isScrollLoadEnabled() && loadMoreFooterLayout.getState() != State.NO_MORE_DATA
				&& scrollState != SCROLL_STATE_TOUCH_SCROLL && isReadyForPullUp()) {
			// Repeat calls while loading stop early in the base startLoading, whose footer stays
			// REFRESHING until onPullUpRefreshComplete.
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * A missing or empty adapter counts as at the top. Otherwise the first position must be shown
	 * with its top not above the list's top edge; a first child top of -12 means it is partly
	 * scrolled away, so not ready.
	 */
	static boolean isFirstItemVisible(AbsListView list) {
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
	}

	/**
	 * The same test at the end: the last adapter position is shown and the last child's bottom
	 * lies within the list height. Example: with 10 items and last visible position 9, a bottom of
	 * 800 in an 800 px list is ready, but 830 is not.
	 */
	static boolean isLastItemVisible(AbsListView list) {
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int count = list.getChildCount();
		return list.getLastVisiblePosition() == adapter.getCount() - 1
				&& (count == 0 || list.getChildAt(count - 1).getBottom() <= list.getHeight());
	}
}
