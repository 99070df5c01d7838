/*
 * Subclass of MyForumMesFragment from AndroidAnnotations that keeps the inflated root view for
 * findViewById, installs its own OnViewChangedNotifier while onCreate runs, and moves loadPage
 * onto BackgroundExecutor so the blocking network call in the parent leaves the UI thread.
 */
package com.netease.iplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyForumMesFragment_ extends MyForumMesFragment implements HasViews {

	private View rootView;
	private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap lasts only for this onCreate: the previous notifier is put back afterwards.
		OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
		restoreState(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousHelper);
	}

	@Override
	public View findViewById(int id) {
		// Returns null before onCreateView and after onDestroyView, when no root view is held.
		return (rootView == null) ? null : rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}

	private void restoreState(Bundle savedInstanceState) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tells listeners registered on the helper that the views now exist.
		lifecycleHelper.notifyViewChanged(this);
	}

	@Override
	public void loadPage(final int page) {
		// The parent's loadPage runs on the executor's worker; any Throwable goes to the default
		// uncaught exception handler instead of staying inside the task.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					MyForumMesFragment_.super.loadPage(page);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
