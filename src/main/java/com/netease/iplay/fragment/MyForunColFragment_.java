/*
 * Subclass of MyForunColFragment from AndroidAnnotations that keeps the inflated root view for
 * findViewById and calls refreshLayout again once the view is created. During onCreate it installs
 * its own OnViewChangedNotifier, registers itself on it in restoreState, then puts the previous
 * notifier back; onViewCreated then notifies that helper, which calls onViewChanged.
 */
package com.netease.iplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyForunColFragment_ extends MyForunColFragment
		implements HasViews, OnViewChangedListener {

	private View rootView;
	private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
		// restoreState runs while lifecycleHelper is installed, so the registration in it lands on
		// this fragment's helper.
		restoreState(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousHelper);
	}

	@Override
	public View findViewById(int id) {
		// Returns null before onCreateView and after onDestroyView.
		return (rootView == null) ? null : rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}

	private void restoreState(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lifecycleHelper.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		refreshLayout();
	}

}
