/*
 * A ViewPager whose swipe paging stays off until setPagingEnabled(true) is called. While paging is
 * off, touch handling and interception both report false, so drags neither turn pages nor are
 * taken from child views.
 */
package com.netease.iplay.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UnScrollableViewPager extends ViewPager {
    /**
     * Starts false, so a newly built pager ignores swipes.
     */
    private boolean pagingEnabled = false;

    public UnScrollableViewPager(Context context) {
        super(context);
    }

    public UnScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled){
        pagingEnabled = enabled;
    }
}
