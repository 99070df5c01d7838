/*
 * Image view that can lock its height to a fixed proportion of its width. With a nonzero ratio
 * attribute, it takes the width from the parent's spec and sets the height to width divided by
 * ratio. With ratio 0, it measures like a plain ImageView.
 */
package com.netease.iplay.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.iplay.R;

public class FixProportionImageView extends ImageView {
	/**
	 * Width-to-height ratio, where 0 means no fixed proportion. It stays 0 when the view is built
	 * with the context-only constructor.
	 */
	private float ratio = 0f;
	public FixProportionImageView(Context context) {
		super(context);
	}

	
	public FixProportionImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixProportionImageView);
		// Reads the first attribute of the styleable and defaults to 0. The recycle call must
		// follow so the TypedArray goes back to the pool.
		ratio = typedArray.getFloat(0, 0f);
		typedArray.recycle();
	}

	public FixProportionImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ratio == 0f) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			// The height spec is ignored here. For example, width 300 with ratio 1.5 gives height
			// 200.
			int h = (int) (w / ratio);
			setMeasuredDimension(w, h);
		}
	}
}
