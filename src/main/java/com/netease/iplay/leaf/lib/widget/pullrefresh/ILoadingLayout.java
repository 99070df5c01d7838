package com.netease.iplay.leaf.lib.widget.pullrefresh;

/**
 * A header or footer of {@link PullToRefreshBase}: its state, the size that must be pulled out
 * before a release refreshes, and how far it is pulled.
 */
public interface ILoadingLayout {

	enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, NO_MORE_DATA
	}

	void setState(State state);

	State getState();

	int getContentSize();

	/**
	 * @param scale pulled distance divided by the content size, 1 when fully out
	 */
	void onPull(float scale);
}
