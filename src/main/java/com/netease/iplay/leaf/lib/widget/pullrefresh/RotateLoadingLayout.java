/*
 * Pull-to-refresh header that turns an arrow image in proportion to how far the header is pulled
 * and spins it without end while refreshing. initViews looks up the child views by id within this
 * layout. The state callbacks swap the hint text, onPull maps the pull fraction to an angle, and
 * resetRotation clears both the spin and any manual angle so the arrow returns upright.
 * ImageRotator hides the difference between setRotation on API 11 and later and image-matrix
 * rotation before that.
 */
package com.netease.iplay.leaf.lib.widget.pullrefresh;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.R;

public class RotateLoadingLayout extends LoadingLayout {

	/**
	 * Rotates an ImageView, using an image matrix on versions before API 11.
	 */
	static class ImageRotator {
		private final ImageView imageView;
		private Matrix matrix;
		private float pivotX, pivotY;

		public ImageRotator(ImageView imageView) {
			this.imageView = imageView;
		}

		public void rotate(float rotation) {
			// setRotation exists from API 11 on; older versions rotate the drawable through the
			// image matrix instead, about the drawable's center.
			if (Build.VERSION.SDK_INT >= 11) {
				imageView.setRotation(rotation);
			} else {
				// The matrix and pivot are computed once, on first use; if the drawable is missing
				// at that moment the pivot stays at 0,0 for every later call.
				if (null == matrix) {
					matrix = new Matrix();
					Drawable drawable = imageView.getDrawable();
					if (null != drawable) { // Drawable can be null if not yet
											// loaded
						pivotX = Math.round(drawable.getIntrinsicWidth() / 2f);
						pivotY = Math.round(drawable.getIntrinsicHeight() / 2f);
					}
				}

				matrix.setRotate(rotation, pivotX, pivotY);
				imageView.setImageMatrix(matrix);
			}
		}
	}

	static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	private Animation rotateAnimation;
	private RelativeLayout headerContent;
	private ImageView arrowImageView;
	private TextView headerText;
	private TextView subHeaderText;
	private TextView lastUpdateText;

	private ImageRotator headerRotator;

	public RotateLoadingLayout(Context context) {
		super(context);
		initViews(context);
	}

	public RotateLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {

		headerContent = (RelativeLayout) findViewById(R.id.pull_to_refresh_header_content);

		arrowImageView = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);

		headerText = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		subHeaderText = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		lastUpdateText = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);

		arrowImageView.setScaleType(ImageView.ScaleType.CENTER);
		arrowImageView.setImageResource(R.drawable.default_ptr_rotate);
		// Two full turns (0 to 720 degrees) every 1200 ms about the view's center, repeating until
		// resetRotation clears it; the linear interpolator keeps the speed even across repeats.
		rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		rotateAnimation.setDuration(1200);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}

        @Override
        protected View createLoadingView(Context context, AttributeSet attrs) {
            return LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header2, null);
        }

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// A null or empty label hides the caption but keeps its space (INVISIBLE rather than
		// GONE); the label text itself goes into subHeaderText.
		lastUpdateText.setVisibility(TextUtils.isEmpty(label) ?
				View.INVISIBLE : View.VISIBLE);
		subHeaderText.setText(label);
	}

	@Override
	public int getContentSize() {
		// The fallback is 60 dp in pixels, e.g. density 3.0 gives 180.
		if (null != headerContent) {
			return headerContent.getHeight();
		}

		return (int) (getResources().getDisplayMetrics().density * 60);
	}

	@Override
	protected void onStateChanged(ILoadingLayout.State curState, ILoadingLayout.State oldState) {

		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		resetRotation();
		headerText.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onReleaseToRefresh() {
		headerText.setText(R.string.pull_to_refresh_header_hint_ready);
	}

	@Override
	protected void onPullToRefresh() {
		headerText.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onRefreshing() {
		// Clears any pull angle first so the spin starts from upright.
		resetRotation();
		arrowImageView.startAnimation(rotateAnimation);
		headerText.setText(R.string.pull_to_refresh_header_hint_loading);
	}

	@Override
	public void onPull(float scaleOfLayout) {

		// The rotator is created lazily here and in resetRotation, so either method may run first.
		if (null == headerRotator) {
			headerRotator = new ImageRotator(arrowImageView);
		}

		float angle;
		// A fraction of 0 leaves the arrow at 0 degrees and 1 flips it fully; 0.5 gives 90
		// degrees.
		angle = scaleOfLayout * 180f;

		headerRotator.rotate(angle);
	}

	private void resetRotation() {

		if (null == headerRotator) {
			headerRotator = new ImageRotator(arrowImageView);
		}

		// The spin uses fill-after, so its last transform stays on the view until cleared;
		// clearing before rotate(0) lets the arrow show upright.
		arrowImageView.clearAnimation();
		headerRotator.rotate(0f);
	}
}
