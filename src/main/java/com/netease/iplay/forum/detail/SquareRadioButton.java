/*
 * RadioButton that forces itself square, using the larger of its measured width and height.
 */
package com.netease.iplay.forum.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SquareRadioButton extends RadioButton {

	public SquareRadioButton(Context context) {
		super(context);
	}

	public SquareRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// A normal pass finds the natural size, then an exact pass at the larger edge squares it,
		// e.g. 80 by 50 becomes 80 by 80. The parent's limits are not reapplied.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int edge = height > width ? height : width;

		super.onMeasure(MeasureSpec.makeMeasureSpec(edge, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(edge, MeasureSpec.EXACTLY));
	}
}
