/*
 * Wraps a pull-to-refresh drag-sort RecyclerView, a loading state view, an optional header and an
 * optional floating bar into one FrameLayout that loads its data page by page. Callers set a
 * LoadListener and a DragSortAdapter, then call refresh or scrollToTop. loadData then starts a
 * LoadTask on AsyncTask's thread pool, which fetches a page through the listener and passes the
 * list to onPageLoaded. onPageLoaded fills the adapter, updates the has-more flag and the loading
 * view, and advances page. On the very first load a local result is tried before a remote one, and
 * the first result schedules scrollToTop so a remote refresh follows. A scroll listener drives
 * header visibility callbacks, header parallax and the float view's slide animation, while a
 * pull-offset listener stretches a non-fixed header as the list is pulled down.
 */
package com.netease.iplay.widget.recyclerview;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.iplay.R;
import com.netease.iplay.base.BaseAsyncTask;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeRecyclerView extends FrameLayout {
    private PullToRefreshRecyclerView refreshView;
    private DragSortRecyclerView recyclerView;
    private View headerView;
    private View floatView;
    /**
     * Measured lazily on the first scroll with a float view present, then reused as the distance
     * the bar slides off-screen.
     */
    private int floatViewHeight;
    /**
     * Header height before any pull, captured once on the first pull offset so each stretch is
     * computed from it rather than from an already stretched height.
     */
    private int headerHeight;
    private LoadingView loadingView;
    /**
     * Read from the first styleable attribute: 1 vertical list, 2 horizontal list, 3 grid; it
     * picks both the layout manager and the cast used in onScrolled.
     */
    private int layoutType;
    private int spanCount;
    private LoadTask loadTask;
    private DragSortAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Zero-based index of the next page to fetch; reset to 0 by refresh and incremented only after
     * a successful, non-null page.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * True while a hide or show animation of the float view runs, so further scroll events don't
     * restart it until it ends or the direction flips.
     */
    private boolean floatAnimating;
    private boolean headerFixed = false;
    private float parallaxRatio;
    /**
     * Only the load made while this is true may try loadLocal first; loadPage clears it after that
     * attempt.
     */
    private boolean firstLoad = true;
    /**
     * Becomes true once a remote load has happened or been scheduled, so the delayed scrollToTop
     * after the first result is queued at most once.
     */
    private boolean remoteLoaded = false;
    private HeaderListener headerListener;
    private LoadListener loadListener;

    /**
     * Long.MIN_VALUE marks that no load has started yet, which keeps isDataStale false until the
     * first load.
     */
    private long lastRefreshTime = Long.MIN_VALUE;//last time to load data list.

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setGrayHeader() {
        if (refreshView != null) {
            refreshView.setGrayHeader();
        }
    }

    public void resetDragState() {
        recyclerView.resetDragState();
    }

    /**
     * Original top margin of each header child, stored on the first pull so the offset is always
     * added to the original value instead of piling up across pull events.
     */
    private Map<View, Integer> headerMargins = new HashMap<View, Integer>();

    /**
     * Stretches a non-fixed header while the list is pulled: every child except a leading
     * ImageView is pushed down by the offset, and the header grows by the same amount. With an
     * original margin of 20 and a pull of 35, the child's margin becomes 55; when the pull returns
     * to 0 it goes back to 20.
     */
    private PullToRefreshBase.OnPullOffsetListener pullOffsetListener = new PullToRefreshBase.OnPullOffsetListener() {
        @Override
        public void onPullOffset(float offset) {
            if (headerView != null) {
                if (headerView instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup)headerView;
                    int count = viewGroup.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = viewGroup.getChildAt(i);
                        // A first-child ImageView is left unshifted so it grows with the header
                        // height instead of moving down.
                        if (i == 0 && child instanceof ImageView) continue;
                        MarginLayoutParams params = (MarginLayoutParams)child
                                .getLayoutParams();
                        if (headerMargins.get(child) == null)
                            headerMargins.put(child, params.topMargin);
                        params.topMargin = (int)(headerMargins.get(child)
                                + offset);
                        child.setLayoutParams(params);
                    }
                }
                ViewGroup.LayoutParams params = headerView.getLayoutParams();
                if (headerHeight <= 0)
                    headerHeight = headerView.getHeight();
                // For example, a 200 px header pulled by 40 px is given a height of 240 px; layout
                // params are only reset when the height actually changes.
                float offsetHeight = headerHeight + offset;
                if (params.height != offsetHeight) {
                    params.height = (int)offsetHeight;
                    headerView.setLayoutParams(params);
                }
            }
        }
    };

    public void setMultiple(float ratio) {
        this.parallaxRatio = ratio;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setHeaderListener(HeaderListener headerListener) {
        this.headerListener = headerListener;
    }

    /**
     * Callback set that supplies pages to LoadTask. pageOffset is the number of items already held
     * by the adapter, or 0 for the first page. Both load methods run inside the task, while
     * onPageStart and onPageEnd are called from onPageLoaded and the error path.
     */
    public static interface LoadListener<T> {
        List<T> loadLocal(int page, int pageSize, int pageOffset)
                throws IplayException;
        List<T> loadRemote(int page, int pageSize, int pageOffset)
                throws IplayException;

        /**
         * Returning null lets the view decide by itself: a page shorter than pageSize means there
         * is no more data.
         */
        Boolean hasMoreAfterLoad(int pageSize, List<T> list);

        void onPageStart();

        void onPageEnd(boolean succeed);
    }

    public static interface HeaderListener {
        void onHeaderStateChanged(final boolean hide);
    }

    /**
     * Base implementation whose load methods return null. LoadTask treats a null list as a failed
     * page, so subclasses must override at least loadRemote.
     */
    public static class DefaultLoadListener<T> implements LoadListener<T> {

        @Override
        public List<T> loadLocal(int page, int pageSize, int pageOffset)
                throws IplayException {
            return null;
        }

        @Override
        public List<T> loadRemote(int page, int pageSize, int pageOffset)
                throws IplayException {
            return null;
        }

        @Override
        public Boolean hasMoreAfterLoad(int pageSize, List<T> list) {
            return null;
        }

        @Override
        public void onPageStart() {
        }

        @Override
        public void onPageEnd(boolean succeed) {
        }

    }

    public DragSortAdapter getAdapter() {
        return adapter;
    }

    /**
     * Binds the adapter to the drag-sort list and builds the layout manager only on the first
     * call, from layoutType and spanCount. On later calls the existing manager is kept, and a grid
     * manager is just pointed at the new adapter. The adapter is not attached to the RecyclerView
     * here; onPageLoaded does that once the first page arrives.
     */
    public void setAdapter(DragSortAdapter adapter) {
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.setDragSortRecyclerView(this.recyclerView);
            if (layoutManager == null) {
                // layout type: 1 vertical list, 2 horizontal list, 3 grid
                if (layoutType == 1) {
                    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                } else if (layoutType == 2) {
                    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                } else if (layoutType == 3) {
                    layoutManager = new HeaderFooterGridLayoutManager(getContext(), spanCount, this.adapter);

                    ((HeaderFooterGridLayoutManager)layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return CompositeRecyclerView.this.adapter.getItemType(position);
                        }
                    });
                }
                recyclerView.setLayoutManager(layoutManager);
            } else if (layoutType == 3) {
                ((HeaderFooterGridLayoutManager)layoutManager).setHeaderFooterAdapter(this.adapter);
            }
        }
    }


    /**
     * Does nothing when the inner list isn't present.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        if (recyclerView != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * A null header is ignored. For a fixed header the view itself becomes a list header and pull
     * stretching is turned off. Otherwise the header stays where the caller placed it, and a
     * transparent overlay of the same height is added to the list, so scrolling reveals the header
     * while taps are forwarded to it.
     */
    public void setHeaderView(View headerView, boolean fixed) {
        if (headerView != null) {
            this.headerView = headerView;
            this.headerFixed = fixed;
            if (refreshView != null) {
                if (!fixed) {
                    refreshView.setOnPullOffset(pullOffsetListener);
                    recyclerView.addHeaderView(createTouchOverlay());
                } else {
                    refreshView.setOnPullOffset(null);
                    recyclerView.addHeaderView(headerView);
                }
            }
        }
    }


    /**
     * The float view is added on top of the list and starts hidden; updateFloatView shows it only
     * after the list has scrolled past position 0.
     */
    public void setFloatLayout(View floatView) {
        this.floatView = floatView;
        if (this.floatView != null) {
            addView(this.floatView);
            this.floatView.setVisibility(GONE);
        }
    }

    public View getRefreshHeader() {
        return refreshView.getHeaderLoadingLayout();
    }

    public CompositeRecyclerView(Context context) {
        this(context, null);
    }

    public CompositeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Styleable index 0 gives the layout type (default 1, vertical list) and index 1 gives the
     * grid span count (default 1). Both must be read before initViews and setAdapter, which rely
     * on them.
     */
    public CompositeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CompositeRecyclerView);
        layoutType = array.getInteger(0, 1);
        spanCount = array.getInteger(1, 1);
        array.recycle();
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Stale means more than 30 minutes have passed since the last load started: 30 * 60 * 1000 =
     * 1,800,000 ms.
     */
    public boolean isDataStale() {
        return (lastRefreshTime != Long.MIN_VALUE && System.currentTimeMillis() - lastRefreshTime >= 30 * 60 * 1000);
    }

    /**
     * Inflates the layout and wires three triggers for loadData. A retry on the loading view
     * reloads the current page, a pull down resets to page 0, and a pull up or scroll to the end
     * fetches the next page.
     */
    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.composite_recyclerview, this, true);
        loadingView = (LoadingView)rootView.findViewById(R.id.loadingView);
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        refreshView = (PullToRefreshRecyclerView)rootView.findViewById(R.id.refreshView);
        refreshView.setPullRefreshEnabled(true);
        refreshView.setPullLoadEnabled(false);
        refreshView.setScrollLoadEnabled(true);
        refreshView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<DragSortRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<DragSortRecyclerView> refreshView) {
                // Re-enables further loading before the reset, since an earlier short page may
                // have turned it off.
                CompositeRecyclerView.this.refreshView.setHasMoreData(true);
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<DragSortRecyclerView> refreshView) {
                loadData();
            }
        });
        recyclerView = (DragSortRecyclerView)refreshView.getRefreshableView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Scroll direction of the last float animation (-1 before the first one), and the
            // first visible position seen on the previous scroll event.
            private int lastDirection = -1;
            private int scrollDirection;
            private int lastFirstPosition = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisible = 0;
                if (layoutType == 1 || layoutType == 2) {
                    firstVisible = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
                } else if (layoutType == 3) {
                    firstVisible = ((GridLayoutManager)layoutManager).findFirstVisibleItemPosition();
                }
                // Header callbacks fire only on crossing position 0. Moving from 0 to 3 reports
                // hide=true, moving from 3 to 5 reports nothing, and moving from 5 back to 0
                // reports hide=false.
                if (firstVisible != lastFirstPosition) {
                    //position change
                    if (headerView != null && headerListener != null) {
                        if (firstVisible == 0) {
                            headerListener.onHeaderStateChanged(false);
                        } else if (lastFirstPosition == 0) {
                            headerListener.onHeaderStateChanged(true);
                        }
                    }
                    lastFirstPosition = firstVisible;
                }
                if (headerView != null && !headerFixed) {
                    // if showing header, need scroll parallax
                    if (firstVisible == 0) {
                        View itemZero = layoutManager.findViewByPosition(0);
                        // Bottom minus height is the top of item zero, which goes negative as it
                        // scrolls up. With a top of -100 and a ratio of 0.5, the header scrolls by
                        // 50, so it moves at half the list's speed.
                        int itemZeroBottom = itemZero.getBottom() - itemZero.getHeight();
                        headerView.setScrollY((int)(-itemZeroBottom * parallaxRatio));
                    }
                }
                updateFloatView(firstVisible, dx, dy);
            }


            // Slides the float bar out when the content scrolls down (dy > 3) and back in when it
            // scrolls up (dy < -3). Moves of 3 px or less are ignored, which filters out jitter.
            // At position 0 the bar is simply hidden.
            private void updateFloatView(int firstVisible, int dx, int dy) {
                if (floatView != null) {
                    if (floatViewHeight == 0) {
                        floatViewHeight = floatView.getHeight();
                    }
                    if (firstVisible == 0) {
                        floatView.setVisibility(GONE);
                    } else {
                        if (dy < -3) {
                            scrollDirection = 0;
                        } else if (dy > 3) {
                            scrollDirection = 1;
                        } else {
                            return;
                        }
                        if (lastDirection == -1) {
                            lastDirection = scrollDirection;
                        }
                        // A change of direction drops the running animation's guard so the
                        // opposite animation can start at once.
                        if (lastDirection != scrollDirection) {
                            floatView.clearAnimation();
                            floatAnimating = false;
                        }
                        if (!floatAnimating) {
                            floatAnimating = true;
                            if (scrollDirection == 1) {
                                //down
                                if (floatView.getVisibility() == VISIBLE) {
                                    // Pins the bar at its current y before animating to
                                    // -floatViewHeight, just above the top edge; it is only set
                                    // GONE when the animation finishes without being cancelled.
                                    int y = (int)floatView.getY();
                                    floatView.setY(y);
                                    ViewPropertyAnimator anim = floatView.animate().y(-floatViewHeight);
                                    anim.setListener(new Animator.AnimatorListener() {
                                        private boolean cancelled = false;

                                        @Override
                                        public void onAnimationStart(Animator animator) {
                                            cancelled = false;
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            if (!cancelled) {
                                                floatAnimating = false;
                                                floatView.setVisibility(GONE);
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {
                                            cancelled = true;
                                        }
                                    });
                                    anim.start();
                                }
                            } else if (scrollDirection == 0) {
                                //up
                                if (floatView.getVisibility() == VISIBLE && floatView.getY() == 0) {
                                    floatAnimating = false;
                                    return;
                                }
                                int y = 0;
                                // A hidden bar is made visible one height above the top and then
                                // slides down to y = 0; a bar caught partway slides from where it
                                // is.
                                if (floatView.getVisibility() == GONE) {
                                    floatView.setVisibility(VISIBLE);
                                    y = -floatViewHeight;
                                } else {
                                    y = (int)floatView.getY();
                                }
                                floatView.setY(y);
                                ViewPropertyAnimator anim = floatView.animate().y(0);
                                anim.setListener(new Animator.AnimatorListener() {
                                    private boolean cancelled = false;

                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        cancelled = false;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        if (!cancelled) {
                                            floatAnimating = false;
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                        cancelled = true;
                                    }
                                });
                                anim.start();
                            }
                            lastDirection = scrollDirection;
                        }
                    }

                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
    }

    /**
     * A running next-page load is cancelled so its result can't be appended to the reset list. If
     * a first-page load is already running, loadData below sees it unfinished and starts nothing
     * new. cancel(false) doesn't interrupt a background call that is already running.
     */
    public void refresh() {
        if (page != 0 && isLoading()) {
            loadTask.cancel(false);
            loadTask = null;
        }
        page = 0;
        loadData();
    }


    /**
     * Jumps to the first item, then reloads through the pull-refresh view when pull refresh is
     * enabled, or calls loadData directly when it isn't.
     */
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
        if (refreshView.isPullRefreshEnabled()) {
            refreshView.doPullRefreshing(true, 100L);
        } else {
            loadData();
        }
    }

    public boolean isLoading() {
        return loadTask != null
                && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Throws if no LoadListener is set. While a task is unfinished, further calls do nothing, so
     * at most one load runs at a time. The timestamp records when the load starts, not when it
     * ends.
     */
    private void loadData() {
        if (loadListener == null) {
            throw new IllegalArgumentException("LoadListener should not be null");
        }
        if (loadTask == null
                || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadTask(getContext());
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    public void setPullToRefreshEnable(boolean enableRefresh) {
        refreshView.setPullRefreshEnabled(enableRefresh);
    }

    public void setNoMoreData() {
        if (refreshView != null) {
            refreshView.setHasMoreData(false);
        }
    }

    /**
     * Runs one page load. loadPage gets the list, onPageLoaded applies it, and onTaskError handles
     * a thrown failure. Both outcomes end the refresh indicators and may schedule the follow-up
     * scrollToTop.
     */
    private class LoadTask<T> extends BaseAsyncTask {

        public LoadTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected List<T> loadPage(Object... params) throws IplayException {
            boolean localLoaded = false;
            List<T> list = null;
            // With 40 items already in the adapter, a next-page load passes an offset of 40; the
            // first page always passes 0.
            int offset = 0;
            if (page == 0) {
                offset = 0;
            } else if (adapter != null) {
                offset = adapter.getDataSize();
            }
            // On the first load, a non-null local list is used as is. A failing or null local load
            // falls through to loadRemote, and only a remote failure is rethrown as an
            // IplayException.
            if (firstLoad) {
                try {
                    list = (List<T>)loadListener.loadLocal(page, pageSize, offset);
                    if (list != null) {
                        localLoaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!localLoaded) {
                    try {
                        list = (List<T>)loadListener.loadRemote(page, pageSize, offset);
                        remoteLoaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new IplayException(e);
                    }
                }
            } else {
                list = (List<T>)loadListener.loadRemote(page, pageSize, offset);
            }
            if (firstLoad) {
                firstLoad = false;
            }
            return list;
        }

        /**
         * A non-null list counts as success, even an empty one. A null list takes the failure path
         * without advancing page.
         */
        protected void onPageLoaded(List<T> list) {
            refreshView.onPullDownRefreshComplete();
            refreshView.onPullUpRefreshComplete();
            if (list != null) {
                if (loadListener != null) loadListener.onPageStart();
                if (adapter == null) {
                    throw new IllegalArgumentException("should set adapter for RecyclerView");
                }
                // The adapter is attached only now, on the first successful page or after
                // setAdapter swapped it.
                if (recyclerView.getAdapter() == null || recyclerView.getAdapter() != adapter) {
                    recyclerView.setAdapter(adapter);
                }
                if (page == 0) {
                    adapter.clear();
                }
                adapter.addAll(list);
                if (loadListener != null) {
                    // The listener's answer wins. With null, a page of 12 items and a pageSize of
                    // 20 turns off further loading, while a full page leaves the flag unchanged.
                    Boolean hasMore = loadListener.hasMoreAfterLoad(pageSize, list);
                    if (hasMore != null) {
                        refreshView.setHasMoreData(hasMore);
                    } else if (list.size() < pageSize) {
                        refreshView.setHasMoreData(false);
                    }
                } else if (list.size() < pageSize) {
                    refreshView.setHasMoreData(false);
                }
                // The empty or content state is decided only for the first page; later pages don't
                // change the loading view.
                if (page == 0) {
                    if (adapter.getDataSize() == 0) {
                        loadingView.showNoContent();
                    } else {
                        loadingView.showContent();
                    }
                }
                if (loadListener != null) loadListener.onPageEnd(true);
                page++;
            } else {
                isContextFinished();
            }
            // After the first result, whether cached or not, a scrollToTop 100 ms later triggers a
            // refresh from page 0. This lets local data show first and then be replaced by a
            // remote load.
            if (!remoteLoaded) {
                remoteLoaded = true;
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToTop();
                    }
                }, 100);
            }
        }

        /**
         * Shared failure path. The error state is shown only when the first page failed and the
         * list holds no data. A load error toast is shown on every failure, and the listener gets
         * onPageEnd(false).
         */
        private void isContextFinished() {
            if (page == 0) {
                if (recyclerView.getAdapter() == null
                        || ((HeaderFooterAdapter)recyclerView.getAdapter()).getDataSize() == 0) {
                    loadingView.showError();
                }
            }
            MyApplication.getInstance().showToast(R.string.loadError);
            if (loadListener != null) loadListener.onPageEnd(false);
        }

        @Override
        protected void onTaskError(Throwable t) {
            refreshView.onPullUpRefreshComplete();
            refreshView.onPullDownRefreshComplete();
            isContextFinished();
            if (!remoteLoaded) {
                remoteLoaded = true;
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToTop();
                    }
                }, 100);
            }
        }

        @Override
        protected Object runTask(Object[] params) throws IplayException {
            return loadPage(params);
        }

        @Override
        protected void onTaskResult(Object result) {
            onPageLoaded((List)result);
        }
    }

    private View createTouchOverlay() {
        View result = new View(getContext());
        result.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        result.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, headerView.getLayoutParams().height));
        result.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int)event.getRawX();
                touchY = (int)event.getRawY();
                return false;
            }
        });
        result.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerView != null) {
                    if (headerView instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup)headerView;
                        int count = viewGroup.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View child = viewGroup.getChildAt(i);
                            if (child.isClickable() && ViewCompat.hasOnClickListeners(child)) {
                                int[] position = new int[2];
                                child.getLocationOnScreen(position);
                                int x = position[0];
                                int y = position[1];
                                if (touchX >= x && touchX <= x + child.getWidth() && touchY >= y && touchY <= y + child.getHeight()) {
                                    child.performClick();
                                    break;
                                }
                            }
                        }
                    } else {
                        headerView.performClick();
                    }
                }
            }
        });
        return result;
    }

    /**
     * Raw screen coordinates of the latest touch on the overlay; the overlay's click handler reads
     * them to find which header child was hit.
     */
    private int touchX;
    private int touchY;
}
