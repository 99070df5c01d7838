/*
 * Pull-to-refresh container whose refreshable view is a DragSortRecyclerView with custom header
 * and footer loading layouts. It can also load more on scroll. When scroll loading is enabled, a
 * local footer view is added to the list. A scroll listener then starts loading when scrolling
 * stops or settles at the bottom while more data remains. The local footer's state, set by
 * startLoading, onPullUpRefreshComplete and setHasMoreData, both shows progress and gates further
 * loads.
 */
package com.netease.iplay.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.netease.iplay.leaf.lib.widget.pullrefresh.ILoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.widget.pull_to_refresh.Main2FooterLoadLayout;
import com.netease.iplay.widget.pull_to_refresh.MyHeadLoadLayout;

public class PullToRefreshRecyclerView extends PullToRefreshBase {
	
	private DragSortRecyclerView recyclerView;
	private LoadingLayout footerLayout; // setScrollLoadEnabled(true)时使用本地footer

	private RecyclerView.OnScrollListener scrollListener;

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return createRecyclerView(context, attrs);
	}

	public PullToRefreshRecyclerView(Context context) {
		this(context, null);
	}

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// Needs recyclerView to be non-null here, so createRecyclerView must already have run
		// during the superclass constructor.
		initScrollListener();
	}

	private void initScrollListener() {
		scrollListener = new RecyclerView.OnScrollListener(){
			@Override
			public void onScrolled(RecyclerView recyclerView,
					int dx, int dy) {
				
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Loading starts only if scroll loading is on, the local footer is not at
				// NO_MORE_DATA, the scroll has stopped or is settling, and the list is at its
				// bottom.
				if (isScrollLoadEnabled() && hasMoreData()) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        if (isReadyForPullUp()) {
                            startLoading();
                        }
                    }
                }
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
		setPullLoadEnabled(true);
		setHasMoreData(true);
	}

	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		LoadingLayout loadingLayout = new MyHeadLoadLayout(context);
		return loadingLayout;
	}
	@Override
	protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
		LoadingLayout loadingLayout = new Main2FooterLoadLayout(context);
		return loadingLayout;
	}
	
	public void setGrayHeader() {
		LoadingLayout loadingLayout = getHeaderLoadingLayout();
		if(loadingLayout != null && loadingLayout instanceof MyHeadLoadLayout) {
			((MyHeadLoadLayout) loadingLayout).setGrayHeader();
		}
	}

	/**
	 * Creates the refreshable recyclerview; subclasses may override.
	 */
	protected DragSortRecyclerView createRecyclerView(Context context, AttributeSet attrs) {
		recyclerView = DragSortRecyclerView.newInstance(context);
		return recyclerView;
	}
	
	public void setHasMoreData(boolean hasMoreData) {
		// Passing true changes nothing. A footer at NO_MORE_DATA stays there until another state
		// is set, for example by onPullUpRefreshComplete.
		if (!hasMoreData) {
			if (footerLayout != null) {
				footerLayout.setState(ILoadingLayout.State.NO_MORE_DATA);
			}
			// While scroll loading is on, this returns the local footer, so that same layout is
			// set twice.
			LoadingLayout loadingLayout = getFooterLoadingLayout();
			if(loadingLayout != null) {
				loadingLayout.setState(ILoadingLayout.State.NO_MORE_DATA);
			}
		}
	}
	
	@Override
	protected void startLoading() {
		super.startLoading();
		if (footerLayout != null) {
			footerLayout.setState(ILoadingLayout.State.REFRESHING);
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		if (footerLayout != null) {
			footerLayout.setState(ILoadingLayout.State.RESET);
		}
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		// Checked first, so even disabling throws for other list types.
		if (!(recyclerView instanceof HeaderFooterRecyclerView)) {
			throw new IllegalStateException("Only HeaderFooterRecyclerView support scrollLoad");
		}
		
		if (isScrollLoadEnabled() != scrollLoadEnabled) {
			super.setScrollLoadEnabled(scrollLoadEnabled);
			if (scrollLoadEnabled) {
				// The local footer is created and added to the list once, then only shown or
				// hidden.
				if (footerLayout == null) {
					footerLayout = createFooterLoadingLayout(getContext(), null);
					recyclerView.addFooterView(footerLayout);
				}
				footerLayout.show(true);
				
			} else {
				if (footerLayout != null) {
					footerLayout.show(false);
				}
			}
		}
	}
	
	private boolean hasMoreData() {
		// Without a local footer no end can be recorded, so more data is assumed.
		return footerLayout == null || footerLayout.getState() != ILoadingLayout.State.NO_MORE_DATA;
	}
	
	@Override
	public LoadingLayout getFooterLoadingLayout() {
		// While scroll loading is on, callers asking for the footer get the local footer instead
		// of the base one.
		return isScrollLoadEnabled() ? footerLayout : super.getFooterLoadingLayout();
	}
	@Override
	protected boolean isReadyForPullDown() {
		return recyclerView != null ? recyclerView.isScrolledToTop() : false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		return recyclerView != null ? recyclerView.isScrolledToBottom() : false;
	}
}
