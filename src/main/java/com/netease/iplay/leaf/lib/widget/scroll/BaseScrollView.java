package com.netease.iplay.leaf.lib.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll changes to a listener and does not intercept
 * mostly horizontal drags.
 */
public class BaseScrollView extends ScrollView {
	public interface OnScrollChangedListener {
		public abstract void onScrollChanged2(int x, int y, int oldx, int oldy);
	}

	public BaseScrollView(Context context) {
		super(context);
	}

	/**
	 * create new instance with context and attr
	 * 
	 * @param context
	 * @param attrs
	 */
	public BaseScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * create new instance with context, attr and defStyle
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public BaseScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnScrollChangedListener onScrollChangedListener;

	/**
	 * setting a scroll listener
	 * 
	 * @param onScrollChangedListener
	 *            a scrollview scroll listener
	 */
	public void setOnScrollListener(
			OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	/**
	 * The listener is called after the superclass has handled the change, with the same new and
	 * old offsets.
	 */
	protected void onScrollChanged(final int x, final int y, final int oldx,
			final int oldy) {

		super.onScrollChanged(x, y, oldx, oldy);
		if (this.onScrollChangedListener != null) {
			this.onScrollChangedListener.onScrollChanged2(x, y, oldx,
					oldy);
		}
	}

	private float lastX;

	private float lastY;

	private float totalDeltaX;

	private float totalDeltaY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Distances are summed per gesture, so they restart on every down.
				totalDeltaX = totalDeltaY = 0;
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float x = event.getX();
				final float y = event.getY();
				final float dx = x - lastX;
				final float dy = y - lastY;
				// Absolute values are summed so a zigzag counts its full travel; e.g. x moves of
				// +10 and -10 give 20, not 0.
				totalDeltaX += Math.abs(dx);
				totalDeltaY += Math.abs(dy);
				lastX = x;
				lastY = y;
				// leave mostly horizontal drags to the children
				if (totalDeltaX > totalDeltaY) {
					return  false;
				}
				break;
		}
		// Down events, and moves that are not mostly horizontal, still go to ScrollView so it can
		// decide to take the drag.
		return ( super.onInterceptTouchEvent(event));
	}
}
