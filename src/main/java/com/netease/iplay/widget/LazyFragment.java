package com.netease.iplay.widget;

import android.os.Bundle;

import com.netease.iplay.base.BaseRetainFragment;

/**
 * Fragment that loads its data only once it is first shown to the user (e.g. as a ViewPager page),
 * and is told each time it is shown or hidden after that.
 */
public abstract class LazyFragment extends BaseRetainFragment {
	private boolean lazyLoaded = false;
	private boolean visible = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		checkVisible();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		checkVisible();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		checkVisible();
	}

	private void checkVisible() {
		boolean nowVisible = getUserVisibleHint() && !isHidden() && getRootView() != null;
		if (nowVisible == visible) {
			return;
		}
		visible = nowVisible;
		if (visible) {
			if (!lazyLoaded) {
				lazyLoaded = true;
				onLazyLoad();
			}
			onVisible();
		} else {
			onLazyStop();
		}
	}

	/** Loads the data; called the first time the fragment is shown. */
	protected abstract void onLazyLoad();

	/** Called each time the fragment is shown. */
	protected void onVisible() {
	}

	/** Called each time the fragment is hidden again. */
	protected void onLazyStop() {
	}
}
