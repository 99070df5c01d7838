/*
 * Starts or stops the Animatable drawables of the view's image and background whenever the view is
 * attached, detached or changes visibility, so an animation runs only while isShown() is true.
 */
package com.netease.iplay.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose animated image or background (e.g. an animation-list) runs by itself while the
 * view is shown and stops while it is hidden.
 */
public class AutoAnimImageView extends ImageView {

	public AutoAnimImageView(Context context) {
		super(context);
	}

	public AutoAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// isShown() also requires every ancestor to be visible, so a view attached inside a hidden
		// parent keeps its animation stopped.
		runAnimation(isShown());
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopped before the detach completes, so the drawable stops animating before the view
		// leaves its window.
		runAnimation(false);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		runAnimation(isShown());
	}

	private void runAnimation(boolean run) {
		// Either drawable may be null; instanceof is then false and that drawable is skipped.
		for (Drawable drawable : new Drawable[] { getDrawable(), getBackground() }) {
			if (drawable instanceof Animatable) {
				if (run) {
					((Animatable) drawable).start();
				} else {
					((Animatable) drawable).stop();
				}
			}
		}
	}
}
