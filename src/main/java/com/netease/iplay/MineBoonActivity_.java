package com.netease.iplay;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MineBoonActivity_ extends MineBoonActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier annotationHolder = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(annotationHolder);
		bindAnnotations(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousValue);
		setContentView(R.layout.activity_mineboon);
	}

	private void bindAnnotations(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		annotationHolder.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		annotationHolder.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		annotationHolder.notifyViewChanged(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		titleView = (TextView) hasViews.findViewById(R.id.titleText);
		View view_closeBtn = hasViews.findViewById(R.id.closeBtn);
		if (view_closeBtn != null) {
			view_closeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					MineBoonActivity_.this.closeScreen();
				}
			});
		}
		afterViews();
	}

}
