package com.netease.iplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that scales its image to fill all of its bounds.
 */
public class ScaleAllImageView extends ImageView {

	public ScaleAllImageView(Context context) {
		this(context, null);
	}

	public ScaleAllImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}
}
