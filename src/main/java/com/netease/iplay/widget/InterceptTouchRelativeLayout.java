/*
 * RelativeLayout whose onInterceptTouchEvent asks an optional listener first; a true answer takes
 * the gesture away from the children, and otherwise RelativeLayout's own interception applies.
 */
package com.netease.iplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that lets a listener decide whether a touch is taken away from its children.
 */
public class InterceptTouchRelativeLayout extends RelativeLayout {
	private OnInterceptTouchListener onInterceptTouchListener;

	public InterceptTouchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnInterceptTouchListener(OnInterceptTouchListener onInterceptTouchListener) {
		this.onInterceptTouchListener = onInterceptTouchListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends this gesture's later events to this layout's onTouchEvent, and the
		// child that had the touch gets a cancel.
		if (onInterceptTouchListener != null && onInterceptTouchListener.onInterceptTouch(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public interface OnInterceptTouchListener {
		boolean onInterceptTouch(MotionEvent ev);
	}
}
