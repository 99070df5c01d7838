/*
 * A LinearLayout that reports changes in its measured height and lets a listener observe each
 * touch event passing through interception. The height check runs in onMeasure, compares against
 * the previous pass and fires before the layout measures its children.
 */
package com.netease.iplay.forum.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ExLinearLayout extends LinearLayout {
    private int lastHeight;
    private SizeChangeListener sizeChangeListener;
    private InterceptTouchListener touchListener;

    public void setOnInterceptTouchListener(InterceptTouchListener listener) {
        this.touchListener = listener;
    }

    public ExLinearLayout(Context context) {
        this(context, null);
    }

    public ExLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener only observes the event; LinearLayout still decides whether to intercept
        // it.
        if (touchListener != null) {
            touchListener.onIntercept(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // lastHeight starts at 0, so the first measure with a nonzero height reports (height, 0).
        // The compared value is the size in the spec, not the final measured height.
        if (sizeChangeListener != null && height != lastHeight) {
            sizeChangeListener.onSizeChange(height, lastHeight);
        }
        // Updated even when no listener is set, so a listener added later sees only later changes.
        lastHeight = height;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnSizeChangeListener(SizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    public interface SizeChangeListener {
        public void onSizeChange(int newHeight, int oldHeight);
    }

    public interface InterceptTouchListener {
        public void onIntercept(MotionEvent event);
    }
}
