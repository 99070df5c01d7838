/*
 * Lets a header image above a pull-to-refresh list stretch when dragged down and collapse when
 * dragged up, by taking over touch gestures from the list. onInterceptTouchEvent decides from the
 * header's bottom edge, the drag direction and the list's scroll position whether this layout
 * should handle the move; onTouchEvent then resizes the header directly or runs a height
 * animation. zoomState, isAnimating and lastY are shared by both methods, and the animation
 * callbacks update them when an animation ends. Listeners get the header's offset from maxHeight
 * as it changes.
 */
package com.netease.iplay.widget.pulltozoom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.iplay.R;
import com.netease.iplay.widget.pull_to_refresh.MyPullToRefreshListView;

public class PullToZoomInterceptLayout extends RelativeLayout {
    private InterceptListener interceptListener;
    private ImageView headerView;
    private MyPullToRefreshListView listView;
    /**
     * While true, onInterceptTouchEvent takes every event and onTouchEvent rejects it, so no drag
     * can resize the header during an animation.
     */
    private boolean isAnimating = false;
    /**
     * Y of the previous event, shared by both touch methods; each MOVE's delta is taken against
     * it.
     */
    float lastY;
    // 0 = collapsed to minHeight, 1 = resting at maxHeight, 2 = stretched above maxHeight
    private int zoomState;
    /**
     * Heights in pixels, read once in init from dimension resources.
     */
    private int maxHeight, minHeight;
    private ZoomListener zoomListener;
    private Context context;
    /**
     * Coordinates and action of the most recent event seen by onTouchEvent, recorded before the
     * isAnimating check; resetTouch replays at this point.
     */
    private int downX, downY;
    private int lastAction;

    /**
     * context is stored before init runs because init reads resources through it.
     */
    public PullToZoomInterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Told on every MOVE that reaches the intercept decision whether this layout took the gesture.
     */
    public interface InterceptListener {
        void onIntercept();

        void onNoIntercept();
    }

    /**
     * Every offset passed here is the header height minus maxHeight: positive while stretched,
     * negative while collapsing toward minHeight.
     */
    public interface ZoomListener {
        void onZoomInAnimating(float percent, int offset);

        void onZoomIn(int offset);

        void onZoomOutAnimating(float percent, int offset);

        void onZoomOut(int offset);
    }

    public void setOnInterceptTouchListener(InterceptListener l) {
        this.interceptListener = l;
    }


    public void setOnAnimationListener(ZoomListener l) {
        this.zoomListener = l;
    }


    public PullToZoomInterceptLayout(Context context) {
        this(context, null);
    }

    public PullToZoomInterceptLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init() {
        zoomState = 1;
        minHeight = context.getResources().getDimensionPixelOffset(R.dimen.firstHeight);
        maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.secondHeight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order is required: the header image must be the first child and the list the
        // second, or these casts throw.
        headerView = (ImageView) getChildAt(0);
        listView = (MyPullToRefreshListView) getChildAt(1);
    }

    // Children may never stop this layout from intercepting touch events.
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isAnimating) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Positive rollY means the finger moved down since the last event.
                float rollY = ev.getY() - lastY;
                lastY = ev.getY();
                // While the header is not collapsed, any vertical move larger than 3 pixels is
                // taken, in either direction.
                if (headerView.getBottom() > minHeight) {

                    if (Math.abs(rollY) > 3) {
                        if (interceptListener != null) {
                            interceptListener.onIntercept();
                        }
                        return true;
                    }
                    if (interceptListener != null) {
                        interceptListener.onNoIntercept();
                    }
                    return false;
                } else {
                    // Once collapsed, the gesture is taken only when the list is scrolled fully to
                    // the top and the finger moves down more than 3 pixels, so that pulling
                    // further reopens the header.
                    if (listView != null && listView.getRefreshableView() != null && listView.getRefreshableView().getChildAt(0) != null && listView.getRefreshableView().getChildAt(0).getTop() == 0 && rollY > 3 && listView.getRefreshableView().getFirstVisiblePosition() == 0) {
                        if (interceptListener != null) {
                            interceptListener.onIntercept();
                        }
                        return true;
                    }
                    if (interceptListener != null) {
                        interceptListener.onNoIntercept();
                    }
                    return false;
                }
            case MotionEvent.ACTION_DOWN:
                // Resets the delta origin so the first MOVE is not measured against an older
                // gesture.
                lastY = ev.getY();
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastAction = event.getAction();
        downX = (int) event.getX();
        downY = (int) event.getY();

        // These events are not consumed, so while animating the framework stops delivering this
        // gesture here.
        if (isAnimating)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float rollY = event.getY() - lastY;
                lastY = event.getY();
                // The drag is damped by maxHeight / bottom, so stretching gets harder the taller
                // the header is. With maxHeight 300, a bottom at 600 and rollY 10, temp = 600 +
                // 0.5 * 10 = 605.
                float temp = headerView.getBottom() + (float) maxHeight / headerView.getBottom() * rollY;
                // Stretching is allowed only from the resting or stretched state, never directly
                // from collapsed.
                if (temp >= maxHeight && (zoomState == 1 || zoomState == 2)) {
                    zoomState = 2;
                    headerView.getLayoutParams().height = (int) temp;
                    requestLayout();
                    if (zoomListener != null) {
                        if (rollY > 0) {
                            // A downward drag reports onZoomOut and an upward drag reports
                            // onZoomIn, each with the current excess over maxHeight.
                            zoomListener.onZoomOut(headerView.getLayoutParams().height - maxHeight);
                        } else if (rollY < 0) {
                            zoomListener.onZoomIn(headerView.getLayoutParams().height - maxHeight);
                        }
                    }
                    return true;

                } else if (temp <= minHeight && zoomState == 0) {
                    zoomState = 0;
                    headerView.getLayoutParams().height = minHeight;
                    // A synthetic cancel and then a new down are sent through this layout. The new
                    // DOWN makes onInterceptTouchEvent return false, so the list receives a fresh
                    // gesture and scrolls instead of this layout.
                    MotionEvent cancelEvent1 = MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
                            event.getX(), event.getY(), 1);
                    this.dispatchTouchEvent(cancelEvent1);
                    MotionEvent cancelEvent2 = MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                            event.getX(), event.getY(), 1);
                    this.dispatchTouchEvent(cancelEvent2);
                    cancelEvent1.recycle();
                    cancelEvent2.recycle();
                    requestLayout();
                    return true;

                } else {
                    // Any other move (for example temp between the two heights, or a stretch
                    // attempt from the collapsed state) first snaps a stretched header back to
                    // maxHeight, then animates to a resting or collapsed end.
                    if (zoomState == 2) {
                        headerView.getLayoutParams().height = maxHeight;
                        requestLayout();
                    }
                    // zoomState stays 1 until a collapse animation finishes, when onAnimationEnd
                    // sets it to 0.
                    zoomState = 1;
                    ValueAnimator animator = null;
                    // Downward drags animate toward maxHeight and upward drags toward minHeight.
                    // With rollY exactly 0, no animator is made, but the state still becomes 1.
                    if (rollY > 0) {
                        isAnimating = true;

                        animator = ValueAnimator.ofInt(headerView.getHeight(), maxHeight);
                    } else if (rollY < 0) {
                        isAnimating = true;

                        animator = ValueAnimator.ofInt(headerView.getHeight(), minHeight);
                    }
                    if (animator != null) {
                        final int startHeight = headerView.getHeight();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            private int currentHeight = startHeight;

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {

                                // Each frame writes the animated height into the layout params and
                                // requests a layout, so the header tracks the animation.
                                headerView.getLayoutParams().height = (int) animation.getAnimatedValue();
                                requestLayout();
                                if (zoomListener != null) {
                                    currentHeight = (int) animation.getAnimatedValue();
                                    if (rollY > 0) {
                                        // rollY is the value captured when the animation started,
                                        // so the callback kind stays fixed for the whole
                                        // animation.
                                        zoomListener.onZoomOutAnimating(animation.getAnimatedFraction(), headerView.getHeight() - maxHeight);
                                    } else if (rollY < 0) {
                                        zoomListener.onZoomInAnimating(animation.getAnimatedFraction(), headerView.getHeight() - maxHeight);

                                    }
                                }
                            }
                        });
                        animator.addListener(new ValueAnimator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // isAnimating is cleared first so that the replayed events in
                                // resetTouch are not rejected.
                                isAnimating = false;
                                if (rollY < 0) {
                                    zoomState = 0;
                                }
                                // The gesture is restarted only if the finger was still moving
                                // when the opening animation ended. After an UP there is nothing
                                // to restart.
                                if (rollY > 0 && lastAction == MotionEvent.ACTION_MOVE) {
                                    resetTouch();
                                }

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animator.setDuration(400);
                        animator.start();
                    }
                    return true;
                }
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // On release, a header stretched past maxHeight springs back to maxHeight over 500
                // ms. A header at or below maxHeight is left as it is.
                if (headerView.getLayoutParams().height > maxHeight) {
                    isAnimating = true;
                    ValueAnimator animator = ValueAnimator.ofInt(
                            headerView.getHeight(), maxHeight);
                    final int startHeight = headerView.getHeight();
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        private int currentHeight = startHeight;

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            currentHeight = (int) animation.getAnimatedValue();
                            headerView.getLayoutParams().height = (int) animation.getAnimatedValue();
                            requestLayout();
                            // While springing back, onZoomIn receives the shrinking excess, which
                            // reaches 0 when the header is at maxHeight.
                            if (zoomListener != null)
                                zoomListener.onZoomIn(headerView.getHeight() - maxHeight);
                        }
                    });
                    animator.addListener(new ValueAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimating = false;

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.setDuration(500);
                    animator.start();

                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // DOWN, UP and CANCEL fall through to the default RelativeLayout handling.
        return super.onTouchEvent(event);
    }

    // Replays a cancel followed by a fresh down at the last touch point so the gesture restarts.
    private void resetTouch() {
        // Both events are dispatched from the top of this layout, so the DOWN goes through
        // onInterceptTouchEvent again and resets lastY before the next MOVE.
        MotionEvent cancelEvent1 = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
                downX, downY, 1);
        this.dispatchTouchEvent(cancelEvent1);
        MotionEvent cancelEvent2 = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                downX, downY, 1);
        this.dispatchTouchEvent(cancelEvent2);
        cancelEvent1.recycle();
        cancelEvent2.recycle();
    }
}
