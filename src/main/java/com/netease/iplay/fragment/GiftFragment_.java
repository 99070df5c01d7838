package com.netease.iplay.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GiftFragment_ extends GiftFragment implements HasViews {
	private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
	private View loginView;
	private final IntentFilter loginFilter = new IntentFilter();

	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
		addLoginAction(savedInstanceState);
		super.onCreate(savedInstanceState);
		getActivity().registerReceiver(loginReceiver, loginFilter);
		OnViewChangedNotifier.replaceNotifier(previousHelper);
	}

	public View findViewById(int id) {
		if (loginView == null)
			return null;
		return loginView.findViewById(id);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loginView = super.onCreateView(inflater, container, savedInstanceState);
		return loginView;
	}

	public void onDestroyView() {
		loginView = null;
		super.onDestroyView();
	}

	private void addLoginAction(Bundle savedInstanceState) {
		loginFilter.addAction("com.netease.iplay.EVENT_LOGIN");
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		annotationHelper.notifyViewChanged(this);
	}

	public void onDestroy() {
		getActivity().unregisterReceiver(loginReceiver);
		super.onDestroy();
	}
	
	@Override
	public void loadFollowedGames() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
            public void execute() {
				try {
					GiftFragment_.super.loadFollowedGames();
				} catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
		});
	}
}
