/*
 * Binds the task screen's views and click targets, takes an optional taskEntity extra, and moves
 * network work off the main thread and UI work back onto it. onCreate reads the extra, then
 * setContentView fires onViewChanged, which binds fields, wires the retry, close and score-detail
 * buttons, and calls afterViews. loadTasks runs the base fetch on a background executor. The base
 * fetch's calls to updateUI and showLoadFailed are posted back through mainHandler to the main
 * thread.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.entity.TaskEntity;
import com.netease.iplay.widget.loadingview.LoadingView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyTaskActivity_ extends MyTaskActivity implements HasViews,
		OnViewChangedListener {

	/**
	 * Holds the listener registered in init_ and notifies it each time a content view is set.
	 */
	private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping in this activity's notifier makes the registration in init_ land on
		// annotationHelper; the previous notifier is put back after super.onCreate.
		OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationHelper);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousState);
		// This triggers onViewChanged and then afterViews, so every view field is set before
		// the base class uses it.
		setContentView(R.layout.activity_my_task);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Reads the entity before the views exist, so afterViews can skip the fetch when one
		// was passed.
		loadTaskExtra();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every setContentView variant ends here, so onViewChanged, and with it afterViews, runs
		// again whenever the content view is replaced.
		annotationHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		annotationHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		annotationHelper.notifyViewChanged(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On SDK levels below 5 the back key is routed to onBackPressed by hand; the event still
		// goes to the base handler afterwards.
		if (SdkVersionHelper.getSdkInt() < 5) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {

		thirdShareIcon = (ImageView) hasViews.findViewById(R.id.my_mission_icon5);
		startAppBg = (TextView) hasViews.findViewById(R.id.textViewMission1);
		replyNewsIcon = (ImageView) hasViews.findViewById(R.id.my_mission_icon9);
		loadingView = (LoadingView) hasViews.findViewById(R.id.loadingview);
		replyNewsBg = (TextView) hasViews.findViewById(R.id.textViewMission9);
		startAppIcon = (ImageView) hasViews.findViewById(R.id.my_mission_icon1);
		shareCardBg = (TextView) hasViews.findViewById(R.id.textViewMission3);
		titleText = (TextView) hasViews.findViewById(R.id.titleText);
		creditText = (TextView) hasViews.findViewById(R.id.textviewCredit);
		secondShareBg = (TextView) hasViews.findViewById(R.id.textViewMission6);
		thirdReplyIcon = (ImageView) hasViews.findViewById(R.id.my_mission_icon10);
		firstShareBg = (TextView) hasViews.findViewById(R.id.textViewMission5);
		thirdReplyBg = (TextView) hasViews.findViewById(R.id.textViewMission12);
		secondReplyBg = (TextView) hasViews.findViewById(R.id.textViewMission11);
		shareCardIcon = (ImageView) hasViews.findViewById(R.id.my_mission_icon3);
		creditTodayText = (TextView) hasViews.findViewById(R.id.textviewCreditToday);
		readNewsBg = (TextView) hasViews.findViewById(R.id.textViewMission4);
		firstReplyBg = (TextView) hasViews.findViewById(R.id.textViewMission10);
		readNewsIcon = (ImageView) hasViews.findViewById(R.id.my_mission_icon4);
		thirdShareBg = (TextView) hasViews.findViewById(R.id.textViewMission7);

		{
			View view = hasViews.findViewById(R.id.tryAgainView);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						reload();
					}
				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.closeBtn);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						closeActivity();
					}
				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.scoreDetailText);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openCodeList();
					}
				});
			}
		}
		// Runs last so afterViews sees every field bound and the listeners in place.
		afterViews();
	}

	/**
	 * Only the "taskEntity" key is read; without extras or without that key the field keeps its
	 * current value.
	 */
	private void loadTaskExtra() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null) {
			if (extras_.containsKey("taskEntity")) {
				taskEntity = (TaskEntity) extras_.getSerializable("taskEntity");
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reads the extra for the new intent but does not redraw; the screen changes only on
		// the next updateUI.
		loadTaskExtra();
	}

	@Override
	public void showLoadFailed() {
		// Called from the background fetch, so the error view is shown on the main thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MyTaskActivity_.super.showLoadFailed();
			}
		});
	}

	@Override
	public void updateUI() {
		// Same main-thread hop as showLoadFailed. It is also taken when afterViews already
		// runs on the main thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MyTaskActivity_.super.updateUI();
			}
		});
	}

	@Override
	public void loadTasks() {

		// The base fetch runs off the main thread; any Throwable it throws is handed to the
		// default uncaught-exception handler along with the executor thread.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					MyTaskActivity_.super.loadTasks();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
							Thread.currentThread(), e);
				}

			}
		});

	}

}
