/*
 * ScrollView whose single child can be dragged past the top or bottom edge and springs back on
 * release. onLayout records the child's laid-out bounds in originalRect. dispatchTouchEvent
 * decides at touch-down, or again on a later move, whether a pull is allowed, then moves the child
 * by the scaled finger distance. On up or cancel it lays the child back at originalRect while a
 * TranslateAnimation plays the return. The listener gets offsets during the drag and a shrinking
 * offset during the return.
 */
package com.netease.iplay.leaf.lib.widget.scroll;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * This class is used to generate the ReboundScrollView view, which is inherited
 * from {@link BaseScrollView}.
 */
public class ReboundScrollView extends BaseScrollView {
	// 内容view
	private View contentView;
	// 创建一个矩形，只是用来记录原始布局的位置。
	private Rect originalRect = new Rect();
	// 是否允许下拉
	private boolean canPullDown = false;
	// 是否允许上拉
	private boolean canPullUp = false;
	// 关键变量，用来实时存储是否滚动，方便复位。
	private boolean isPulling = false;
	// 按下时 按下位置的Y坐标
	private float touchDownY;

	// 移动因子，用于下拉和回弹的阻力效果，即下拉时滑动阻力的阀值。
	private float moveFactor = 0.5f;

	private OnPullOffsetListener pullListener;

	/**
	 * Length of the return animation in milliseconds.
	 */
	private int animDuration = 300;

	public void setAnimDuring(int animDuration) {
		this.animDuration = animDuration;
	}

	/**
	 * set the pull listener
	 * 
	 * @param l
	 */
	public void setOnPullOffset(OnPullOffsetListener l) {
		pullListener = l;

	}

	public interface OnPullOffsetListener {
		/**
		 * pull offset
		 * 
		 * @param offset
		 *            offset
		 */
		void onPull(float offset);

		/**
		 * release the pull
		 * 
		 * @param offset
		 *            offset
		 */
		void onRelease(float offset);
	}

	public ReboundScrollView(Context context) {
		super(context);
	}

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMoveFactor(float moveFactor) {
		this.moveFactor = moveFactor;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setNeedPullDown(boolean needPullDown) {
		this.needPullDown = needPullDown;
	}

	public void setNeedPullUp(boolean needPullUp) {
		this.needPullUp = needPullUp;
	}

	/**
	 * Cap in pixels on the scaled downward offset; upward offsets are not capped.
	 */
	private int maxHeight = 300;
	private boolean needPullDown = true;
	private boolean needPullUp = true;
	@Override
	protected void onFinishInflate() {

		// 获得子View
		if (getChildCount() > 0)
			contentView = getChildAt(0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (contentView == null)
			return;
		// 必须要记录我的原始位置，不然后面没法撤回来
		originalRect.set(contentView.getLeft(), contentView.getTop(),
				contentView.getRight(), contentView.getBottom());
	}

	// 触摸事件
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null)
			return super.dispatchTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 尝试一次是否发生滚动
			canPullDown = checkCanPullDown();
			canPullUp = checkCanPullUp();
			// 按下的位置
			touchDownY = ev.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Only runs when a move actually displaced the child.
			if (isPulling) {
				// 回缩动画
				TranslateAnimation animation = new TranslateAnimation(0, 0,
						contentView.getTop() - originalRect.top, 0);
				// The animation runs from the current displacement to 0, e.g. a child 40 px below
				// its original top starts at 40; since the child is laid back at originalRect
				// below, it eases visually from where the finger left it.
				animation.setDuration(animDuration);
				contentView.startAnimation(animation);
				final float pullOffset = contentView.getTop()
						- originalRect.top;
				if (pullListener != null) {
					pullListener.onRelease(pullOffset);
				}
				// Each frame reports pullOffset times (1 - input), e.g. 40 px becomes 20 halfway
				// through, and returns input unchanged so the motion stays linear.
				animation.setInterpolator(new Interpolator() {

					@Override
					public float getInterpolation(float input) {
						if (pullListener != null) {
							pullListener.onPull(pullOffset * (1 - input));
						}
						return input;
					}
				});
				// 设置回弹动画后的位置。
				contentView.layout(originalRect.left, originalRect.top,
						originalRect.right, originalRect.bottom);
				// Cleared so the next gesture re-checks whether pulling is allowed.
				canPullDown = false;
				canPullUp = false;
				// 关键变量，是否拉回了
				isPulling = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 当前是不是静态布局的时候。
			if (!canPullDown && !canPullUp) {
				// 尝试一次是否发生滚动
				touchDownY = ev.getY();
				// With no pull allowed, the start point is moved to the current finger position
				// and the edges are checked again, so a pull can begin mid-gesture once scrolling
				// reaches an edge, measured from there.
				canPullDown = checkCanPullDown();

				canPullUp = checkCanPullUp();
			} else {
				// 手指划过距离
				int offset = (int) (ev.getY() - touchDownY);
				// 如果距离是向下，而且可以下拉，或者距离是向上，而且可以进行上拉 就触发移动
				if ((canPullDown && offset > 0) || (canPullUp && offset < 0)
						|| (canPullUp && canPullDown)) {
					// 移动距离 * 移动因子，做一个平滑处理。
					offset *= moveFactor;
					// Example: 100 px of finger travel with factor 0.5 moves the child 50 px; the
					// default cap of 300 only applies past 600 px of travel. When both flags hold,
					// either direction is followed.
					if (offset > maxHeight) {
						offset = maxHeight;
					}
					contentView.layout(originalRect.left, originalRect.top
							+ offset, originalRect.right, originalRect.bottom
							+ offset);
					if (pullListener != null) {
						// Receives the child's new top (original top plus offset), while onRelease
						// gets only the displacement from the original top.
						pullListener.onPull(originalRect.top + offset);
					}
					isPulling = true;

				}
			}
			break;
		}
		// The event always reaches ScrollView as well, so normal scrolling and the children still
		// see it.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 
	 * 向下移动时是否允许下拉
	 */
	private boolean checkCanPullDown() {
		// - getScrollY() 向下滚动没有显示的高度。 最顶部是为0 的。
		return needPullDown && (getScrollY() == 0
				|| contentView.getHeight() < getHeight() + getScrollY());
	}

	/**
	 * 向上滚动时是否允许上拉
	 */
	private boolean checkCanPullUp() {
		// True once the visible bottom reaches the child's bottom, e.g. child 1000, view 600,
		// scrollY 400 gives 1000 <= 1000.
		return needPullUp && contentView.getHeight() <= getHeight() + getScrollY();
	}
}
