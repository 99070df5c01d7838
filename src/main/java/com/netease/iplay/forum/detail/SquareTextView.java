/*
 * TextView that forces itself square, using the larger of its measured width and height.
 */
package com.netease.iplay.forum.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {

	public SquareTextView(Context context) {
		super(context);
	}

	public SquareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The first pass measures the text normally, and the second fixes both sides at the larger
		// edge, e.g. 30 by 45 becomes 45 by 45, whatever the parent allowed.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int edge = height > width ? height : width;

		super.onMeasure(MeasureSpec.makeMeasureSpec(edge, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(edge, MeasureSpec.EXACTLY));
	}
}
