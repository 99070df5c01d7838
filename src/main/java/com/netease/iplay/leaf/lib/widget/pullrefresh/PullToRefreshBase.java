/*
 * Lays out a header, the view that subclasses supply and a footer in a vertical LinearLayout,
 * hides the header and footer with negative padding, and turns vertical drags at the view's edges
 * into scrolling of the whole layout. onInterceptTouchEvent decides whether to take a gesture from
 * the child. onTouchEvent then moves the layout by a fraction of the finger's travel through
 * pullHeaderLayout or pullFooterLayout, which set each loading layout's state. On release, a
 * RELEASE_TO_REFRESH state starts refreshing or loading, and the listener is called after
 * SCROLL_DURATION. The caller must later call onPullDownRefreshComplete or onPullUpRefreshComplete
 * to reset the state and scroll back, while a Scroller drives the animated returns through
 * computeScroll.
 */
package com.netease.iplay.leaf.lib.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.netease.iplay.leaf.lib.widget.pullrefresh.ILoadingLayout.State;
import com.netease.iplay.widget.pull_to_refresh.Main2FooterLoadLayout;

/**
 * A header, the refreshable view and a footer in a column. The header and footer sit outside the
 * visible area; pulling the view down at its top brings out the header and, released past the
 * header's content size, refreshes. Pulling up at the end (or, with scroll loading, reaching the
 * end) loads more through the footer.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Receives the refresh and load requests; each call is posted SCROLL_DURATION after the
	 * matching layout switches to REFRESHING.
	 */
	public interface RefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Called on every scroll position change, direct or animated; a pulled-out footer reports 0
	 * because the value is clamped at zero.
	 */
	public interface OnPullOffsetListener {
		/**
		 * @param offset how far the header is pulled out, in pixels
		 */
		void onPullOffset(float offset);
	}

	/**
	 * Duration in milliseconds of the animated scroll back, and also the delay before the listener
	 * is called, so the callback comes after the settle animation.
	 */
	private static final int SCROLL_DURATION = 150;
	/** The content moves by the finger's distance divided by this. */
	private static final float OFFSET_RADIO = 2.5f;

	protected T refreshableView;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = true;
	private boolean scrollLoadEnabled = false;
	/**
	 * True once the current gesture has been taken from the child; reset on down, up and cancel,
	 * and on a move where neither edge can be pulled.
	 */
	private boolean handledTouch = false;
	/**
	 * Y of the last handled event; each move is measured from it, so every move scrolls by its own
	 * step rather than by the total drag.
	 */
	private float lastMotionY;
	/**
	 * Smallest drag that counts as a pull, unless a header or footer is already refreshing.
	 */
	private int touchSlop;
	private Scroller scroller;
	private RefreshListener<T> refreshListener;
	private OnPullOffsetListener pullOffsetListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The child order of header, view and footer matters: the header's height becomes negative top
	 * padding and the footer's height becomes negative bottom padding.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		// These factories run inside the superclass constructor, so overrides must not rely on
		// subclass fields, which are not yet assigned at that point.
		headerLayout = createHeaderLoadingLayout(context, attrs);
		footerLayout = createFooterLoadingLayout(context, attrs);
		refreshableView = createRefreshableView(context, attrs);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 makes the view take whatever height the column has left, which is
		// the whole visible height once the padding hides the header and footer.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new RotateLoadingLayout(context);
	}

	protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
		return new Main2FooterLoadLayout(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A hidden (GONE) header takes no room, so it gets no negative top padding either.
		setPadding(getPaddingLeft(), headerLayout.getVisibility() == GONE ? 0 : -headerLayout.getMeasuredHeight(),
				getPaddingRight(), getPaddingBottom());
		// The header's measured height comes from the previous pass, so the first pass uses a top
		// padding of 0; the request posted from onSizeChanged runs a pass with the real height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Negative padding puts the header (onMeasure) above and the footer below the visible
		// area; the weighted refreshable view keeps the full height.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
				-footerLayout.getMeasuredHeight());
		// The padding changed after layout, so the posted request runs a new pass in which both
		// paddings take effect.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With both pulls off, no gesture is ever taken from the child.
		if (!pullRefreshEnabled && !pullLoadEnabled) {
			return false;
		}
		int action = ev.getAction();
		// Up or cancel ends the gesture; returning false leaves the event to the child.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			handledTouch = false;
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			lastMotionY = ev.getY();
			handledTouch = false;
		} else if (action == MotionEvent.ACTION_MOVE && !handledTouch) {
			float deltaY = ev.getY() - lastMotionY;
			// While a header or footer is refreshing, even a move under the slop is checked, so a
			// small drag can grab a layout that is already out.
			if (Math.abs(deltaY) > touchSlop || isPullRefreshing() || isPullLoading()) {
				lastMotionY = ev.getY();
				// Taken over when pulling the edge out, or when a header or footer is already out.
				if (pullRefreshEnabled && isReadyForPullDown()) {
					// Example: at the top with scrollY 0, a 20 px downward move (deltaY 20) takes
					// over; an upward move is left to the child unless the header is already out.
					handledTouch = getScrollY() != 0 || deltaY > 0.5f;
				} else if (pullLoadEnabled && isReadyForPullUp()) {
					handledTouch = getScrollY() != 0 || deltaY < -0.5f;
				}
			}
		}
		return handledTouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionY = ev.getY();
			handledTouch = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - lastMotionY;
			lastMotionY = ev.getY();
			// down means the header side: either the layout is already scrolled up to show the
			// header, or it rests at 0 while the finger moves down. Example: scrollY 0 with deltaY
			// -10 gives false, so the footer side is tried.
			boolean down = getScrollY() < 0 || (getScrollY() == 0 && deltaY > 0);
			if (down && pullRefreshEnabled && isReadyForPullDown()) {
				// Dividing by OFFSET_RADIO makes the pull stiff: 25 px of finger travel moves the
				// layout 10 px.
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else if (!down && pullLoadEnabled && isReadyForPullUp()) {
				pullFooterLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else {
				// Neither side can pull, so the next up or cancel skips the release handling.
				handledTouch = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (handledTouch) {
				handledTouch = false;
				if (getScrollY() < 0) {
					// startRefreshing runs before resetHeaderLayout so the reset sees REFRESHING
					// and parks the header at its content size instead of hiding it.
					if (headerLayout.getState() == State.RELEASE_TO_REFRESH) {
						startRefreshing();
						handled = true;
					}
					resetHeaderLayout();
				} else if (getScrollY() > 0) {
					if (footerLayout.getState() == State.RELEASE_TO_REFRESH) {
						startLoading();
						handled = true;
					}
					resetFooterLayout();
				}
			}
			break;
		}
		return handled;
	}

	private void pullHeaderLayout(float delta) {
		// Pulling the header out means a negative scrollY, and clamping at 0 keeps a pull-down
		// from crossing into the footer. Example: scrollY -30 with delta 10 gives -40; scrollY -5
		// with delta -10 gives 5, clamped to 0.
		int scrollY = Math.min(0, (int) (getScrollY() - delta));
		setScrollTo(scrollY);
		int size = headerLayout.getContentSize();
		// A zero content size is skipped to avoid dividing by zero; onPull gets the pulled
		// fraction, so 60 px out on a 40 px header gives 1.5.
		if (size != 0) {
			headerLayout.onPull(-scrollY / (float) size);
		}
		// While refreshing, the state stays REFRESHING; otherwise crossing the content size
		// switches between PULL_TO_REFRESH and RELEASE_TO_REFRESH.
		if (!isPullRefreshing()) {
			headerLayout.setState(-scrollY > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}
	}

	private void pullFooterLayout(float delta) {
		// The mirror of the header clamp: the footer side never goes below 0, so a pull-up cannot
		// show the header.
		int scrollY = Math.max(0, (int) (getScrollY() - delta));
		setScrollTo(scrollY);
		int size = footerLayout.getContentSize();
		if (size != 0) {
			footerLayout.onPull(scrollY / (float) size);
		}
		// A footer in NO_MORE_DATA never reaches RELEASE_TO_REFRESH, so releasing it only scrolls
		// it back.
		if (!isPullLoading() && footerLayout.getState() != State.NO_MORE_DATA) {
			footerLayout.setState(scrollY > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}
	}

	/**
	 * A refreshing header pulled out past its content stays out at its content size; otherwise it
	 * goes back in.
	 */
	private void resetHeaderLayout() {
		int size = headerLayout.getContentSize();
		// Example: with a content size of 60 and scrollY -80 while refreshing, the header animates
		// to -60; at -40, or when not refreshing, it animates to 0.
		smoothScrollTo(isPullRefreshing() && -getScrollY() >= size ? -size : 0);
	}

	private void resetFooterLayout() {
		int size = footerLayout.getContentSize();
		// Same rule as the header on the positive side: a loading footer pulled out at least its
		// content size stays at +size.
		smoothScrollTo(isPullLoading() && getScrollY() >= size ? size : 0);
	}

	/**
	 * Every scroll position change, direct or animated, goes through here so the offset listener
	 * stays in step.
	 */
	private void setScrollTo(int y) {
		scrollTo(0, y);
		if (pullOffsetListener != null) {
			// Pulling the header out gives a negative y, so -y is the header distance; footer
			// positions report 0.
			pullOffsetListener.onPullOffset(Math.max(0, -y));
		}
	}

	private void smoothScrollTo(int y) {
		// Animates from the current position by the difference. Nothing moves until computeScroll
		// runs on a later draw, which invalidate requests.
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// On each frame until the Scroller finishes, the current position is applied and another
		// frame is requested.
		if (scroller.computeScrollOffset()) {
			setScrollTo(scroller.getCurrY());
			postInvalidate();
		}
	}

	private void startRefreshing() {
		// A call while already refreshing does nothing, so the listener is called only once per
		// refresh.
		if (isPullRefreshing()) {
			return;
		}
		headerLayout.setState(State.REFRESHING);
		if (refreshListener != null) {
			// Delayed by the scroll duration so the callback comes after the header settles.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				}
			}, SCROLL_DURATION);
		}
	}

	/**
	 * Works like startRefreshing for the footer; it is protected so the list subclass can call it
	 * from scrolling and add to it.
	 */
	protected void startLoading() {
		if (isPullLoading()) {
			return;
		}
		footerLayout.setState(State.REFRESHING);
		if (refreshListener != null) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}, SCROLL_DURATION);
		}
	}

	/**
	 * Shows the header refreshing and calls onPullDownToRefresh, as a pull would, after delayMillis.
	 */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// The header is parked at its content size, the same place a released refresh
				// settles.
				int y = -headerLayout.getContentSize();
				startRefreshing();
				if (smoothScroll) {
					smoothScrollTo(y);
				} else {
					setScrollTo(y);
				}
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		// Only acts while refreshing. RESET is set before the scroll so that resetHeaderLayout
		// sees no refresh and hides the header completely.
		if (isPullRefreshing()) {
			headerLayout.setState(State.RESET);
			resetHeaderLayout();
		}
	}

	public void onPullUpRefreshComplete() {
		// Checks and resets the base footer field, not getFooterLoadingLayout, so this always ends
		// the pull-up load.
		if (isPullLoading()) {
			footerLayout.setState(State.RESET);
			resetFooterLayout();
		}
	}

	private boolean isPullRefreshing() {
		// The refresh state lives only in the header's state; there is no separate flag.
		return headerLayout.getState() == State.REFRESHING;
	}

	private boolean isPullLoading() {
		return footerLayout.getState() == State.REFRESHING;
	}

	/**
	 * With no more data the footer says so and loads nothing until this is called with true.
	 */
	public void setHasMoreData(boolean hasMoreData) {
		// Goes through getFooterLoadingLayout, so an override can point this at another footer.
		LoadingLayout footer = getFooterLoadingLayout();
		if (!hasMoreData) {
			footer.setState(State.NO_MORE_DATA);
		} else if (footer.getState() == State.NO_MORE_DATA) {
			footer.setState(State.RESET);
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		// The same label is set on both layouts.
		headerLayout.setLastUpdatedLabel(label);
		footerLayout.setLastUpdatedLabel(label);
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public LoadingLayout getHeaderLoadingLayout() {
		return headerLayout;
	}

	public LoadingLayout getFooterLoadingLayout() {
		return footerLayout;
	}

	public void setOnRefreshListener(RefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnPullOffset(OnPullOffsetListener pullOffsetListener) {
		this.pullOffsetListener = pullOffsetListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		this.pullRefreshEnabled = pullRefreshEnabled;
	}

	public boolean isPullRefreshEnabled() {
		return pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
	}

	public boolean isPullLoadEnabled() {
		return pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		this.scrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}
}
