/*
 * Extends IndexTabActivity with the view binding and broadcast wiring the base class relies on.
 * onCreate installs its notifier, registers three receivers and sets activityManager before
 * calling super.onCreate, then sets the layout; each setContentView overload notifies listeners,
 * which reaches onViewChanged to bind tabRadioGroup and run initViews. The receivers map the
 * forum-clear, login and new-version-clear broadcasts to base-class refresh methods, and onDestroy
 * unregisters all three. updateMessageIcon is posted to the main looper before the base version
 * runs.
 */
package com.netease.iplay;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

// @formatter:off
public final class IndexTabActivity_
    extends IndexTabActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerReceivers runs while onViewChangedNotifier_ is current, so this activity's
        // listener is registered on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerReceivers(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // setContentView triggers onViewChanged, so initViews runs after super.onCreate has
        // finished.
        setContentView(R.layout.activity_index_tab);
    }

    private void registerReceivers(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        activityManager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        forumMesClearFilter.addAction("com.netease.iplay.EVENT_FORUM_MES_CLEAR");
        registerReceiver(forumMesClearReceiver, forumMesClearFilter);
        loginFilter.addAction("com.netease.iplay.EVENT_LOGIN");
        registerReceiver(loginReceiver, loginFilter);
        newsVersionClearFilter.addAction("com.netease.iplay.EVENT_NEWS_VERSION_CLEAR");
        registerReceiver(newsVersionClearReceiver, newsVersionClearFilter);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public boolean onKeyDown(int i, android.view.KeyEvent event) {
        // Below SDK 5, a first back press also calls onBackPressed; the base onKeyDown still runs
        // afterwards.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (i == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(i, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // tabRadioGroup must be set before initViews, which uses it.
        tabRadioGroup = ((RadioGroup) hasViews.findViewById(R.id.radioGroup));
        initViews();
    }

    @Override
    public void onDestroy() {
        // Balances the three registerReceiver calls made in onCreate.
        unregisterReceiver(forumMesClearReceiver);
        unregisterReceiver(loginReceiver);
        unregisterReceiver(newsVersionClearReceiver);
        super.onDestroy();
    }

    @Override
    public void updateMessageIcon() {
        // Posting to the main looper makes the view update run on the UI thread, whatever thread
        // delivers the network callback.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                IndexTabActivity_.super.updateMessageIcon();
            }
        });
    }

    /**
     * 论坛消息清除广播接受
     */
	private final IntentFilter forumMesClearFilter = new IntentFilter();
	private final BroadcastReceiver forumMesClearReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshForumMessageIcon();
		}
	};

	/**
	 * 登录广播接受
	 */
	private final IntentFilter loginFilter = new IntentFilter();
	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			syncFavorites();
		}
	};

	/**
	 * 新版本提示清除广播接受
	 */
	private final IntentFilter newsVersionClearFilter = new IntentFilter();
	private final BroadcastReceiver newsVersionClearReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateMessageIconVisibility();
		}
	};
}
// @formatter:on
