/*
 * Pull-to-refresh header that switches between an arrow, a spinner, a hint text and an optional
 * last-updated row as the pull state changes. createLoadingView inflates item_pull_to_refresh_head
 * as the content. initViews then caches its child views and builds two 150 ms arrow rotations.
 * onStateChanged first shows the arrow and hides the spinner before calling the base class. The
 * state hooks set the hint text and flip the arrow, and onRefreshing or setMsg swaps the arrow for
 * the spinner.
 */
package com.netease.iplay.widget.pull_to_refresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.leaf.lib.widget.pullrefresh.ILoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.LoadingLayout;

public class MyHeaderLoadingLayout extends LoadingLayout {

	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintTextView,lastUpdatedTextView;
	private LinearLayout headerContent, refreshTimeLayout;


	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;



	public MyHeaderLoadingLayout(Context context) {
		super(context);
		initViews(context);
	}

	public MyHeaderLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * This must run after super returns, because the lookups search this view's tree for the
	 * inflated header content. Any id missing there leaves its field null, and the state hooks
	 * that use it would then throw.
	 */
	private void initViews(Context context) {

		headerContent = (LinearLayout) findViewById(R.id.pull_to_refresh_header_content);
		arrowImage = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		hintTextView = (TextView) findViewById( R.id.pull_to_refresh_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		lastUpdatedTextView = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		refreshTimeLayout = (LinearLayout) findViewById(R.id.refreshTimeLayout);
		// Rotates about the image's own center from 0 to -180 degrees, so the arrow turns to point
		// the other way. fillAfter holds it at -180 after the 150 ms run instead of snapping back.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(150);
		rotateUpAnimation.setFillAfter(true);
		
		// This is the exact reverse of the up rotation and turns the arrow from -180 back to 0,
		// again holding the end angle.
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(150);
		rotateDownAnimation.setFillAfter(true);

	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// TextUtils.isEmpty treats null and "" alike, so such labels leave the previous time text
		// in place rather than clearing it.
		if(!TextUtils.isEmpty(label)) {
			lastUpdatedTextView.setText(label);
		}
		
	}

	@Override
	public int getContentSize() {
		// Uses the measured height of the content row, which is 0 until layout has run. Without
		// the row it falls back to 60 dp in pixels, so a density of 2.0 gives 120.
		if(null != headerContent){
			return headerContent.getHeight();	
		}
		
		return (int) (60f * getResources().getDisplayMetrics().density);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		// Inflated with a null parent, so the layout_* attributes on the XML root are not applied
		// here.
		View contentView = LayoutInflater.from(context).inflate(R.layout.item_pull_to_refresh_head, null);
		return contentView;
	}

	@Override
	protected void onStateChanged(ILoadingLayout.State previousState, ILoadingLayout.State curState) {
		// These visibilities are reset before the super call, so any change made during or after
		// it wins for the new state.
		arrowImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		super.onStateChanged(previousState, curState);
	}

	@Override
	protected void onReset() {
		// Clearing the animation drops the held fill-after rotation and returns the arrow to its
		// unrotated pose.
		arrowImage.clearAnimation();
		refreshTimeLayout.setVisibility(View.GONE);
		// The time row is visible only when the time text is non-empty.
		if(TextUtils.isEmpty(lastUpdatedTextView.getText())) {
			refreshTimeLayout.setVisibility(View.GONE);
		} else {
			refreshTimeLayout.setVisibility(View.VISIBLE);
		}
		hintTextView.setText(R.string.pull_to_refresh_header_hint_normal);

	}

	@Override
	protected void onPullToRefresh() {
		// Coming back from the release state: rotate the arrow back down
		if (ILoadingLayout.State.RELEASE_TO_REFRESH == getPreState()){
			// The up rotation's held angle is cleared first, so the down rotation starts from a
			// known state.
			arrowImage.clearAnimation();
			arrowImage.startAnimation(rotateDownAnimation);
		}
		if(TextUtils.isEmpty(lastUpdatedTextView.getText())) {
			refreshTimeLayout.setVisibility(View.GONE);
		} else {
			refreshTimeLayout.setVisibility(View.VISIBLE);
		}
		hintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onReleaseToRefresh() {
		// Cancels a running or held down rotation so the up rotation starts cleanly from 0
		// degrees.
		arrowImage.clearAnimation();
		arrowImage.startAnimation(rotateUpAnimation);
		hintTextView.setText(R.string.pull_to_refresh_header_hint_ready);
	}

	@Override
	protected void onRefreshing() {
		arrowImage.clearAnimation();
		refreshTimeLayout.setVisibility(View.GONE);
		// Hides the arrow and shows the spinner. The next onStateChanged call restores the arrow
		// and hides the spinner again.
		arrowImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		hintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
	}


	/**
	 * Public way to give the header the same loading look as onRefreshing without a state change.
	 * The next onStateChanged undoes the arrow and spinner swap.
	 */
	public void setMsg(){
		arrowImage.clearAnimation();
		refreshTimeLayout.setVisibility(View.GONE);
		arrowImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		hintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
	}

}
