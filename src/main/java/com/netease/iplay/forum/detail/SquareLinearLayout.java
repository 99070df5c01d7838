/*
 * LinearLayout that forces itself square, using the larger of its measured width and height.
 */
package com.netease.iplay.forum.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {

	public SquareLinearLayout(Context context) {
		super(context);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Measures normally first, then measures again with both sides fixed at the larger edge,
		// so 40 by 60 becomes 60 by 60. The second pass ignores the parent's limits.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int edge = height > width ? height : width;

		super.onMeasure(MeasureSpec.makeMeasureSpec(edge, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(edge, MeasureSpec.EXACTLY));
	}
}
