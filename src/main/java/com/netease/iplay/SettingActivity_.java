/*
 * Binds SettingActivity to its layout: once the content view is set, it looks up the views, wires
 * click and check listeners to the matching actions, and then calls afterViews. It also moves work
 * between threads. doClearCache, showCacheSize and logout run through BackgroundExecutor, while
 * setCacheSizeText and showCleanFinished are posted to a main-looper Handler, so the base methods
 * can request UI updates from a worker thread. View binding depends on onCreate registering this
 * activity with annotationHelper before the layout is set.
 */
package com.netease.iplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingActivity_ extends SettingActivity implements HasViews, OnViewChangedListener {

    /**
     * Owned by this activity; every setContentView fires it, and it calls onViewChanged on each
     * listener registered to it.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread no matter which thread
     * posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // annotationHelper is made current so that registerBinder registers this activity on it,
        // and the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        registerBinder(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // The overridden setContentView fires onViewChanged, which binds the views and runs
        // afterViews.
        setContentView(R.layout.activity_setting);
    }

    private void registerBinder(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the view is in place, so findViewById in onViewChanged can reach the
        // new views; the other two variants follow the same order.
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
        // Below SDK 5, the first back key press (repeat count 0) goes to onBackPressed; in every
        // case the event still goes to super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)
            ) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for ids missing from the layout, so each listener is attached
        // only when its view exists. afterViews still uses the fields without checks, so the
        // layout must contain them.
        clearCacheButton = ((TextView) hasViews.findViewById(R.id.tvClear));
        titleText = ((TextView) hasViews.findViewById(R.id.titleText));
        logoutRow = ((RelativeLayout) hasViews.findViewById(R.id.logoutRow));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
        wifiSwitch = ((CheckBox) hasViews.findViewById(R.id.wifiSwitch));
        cacheSizeText = ((TextView) hasViews.findViewById(R.id.cacheSizeText));
        newsVersionLine = ((ImageView) hasViews.findViewById(R.id.newsVersionline));
        newsVersionMsg = ((TextView) hasViews.findViewById(R.id.newsVersionMsg));
        View view_about_row = hasViews.findViewById(R.id.aboutRow);
        View view_help_and_feed_row_btn = hasViews.findViewById(R.id.helpAndFeedRowBtn);
        View view_push_setting_row = hasViews.findViewById(R.id.pushSettingRow);
        View view_clear_cache_row = hasViews.findViewById(R.id.clearCacheRow);
        View view_closeBtn = hasViews.findViewById(R.id.closeBtn);
        if (newsVersionMsg != null) {
            // Tapping the new-version message starts the update check.
            newsVersionMsg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.checkUpdate();
                }
            }
            );
        }
        if (view_about_row != null) {
            view_about_row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openAbout();
                }
            }
            );
        }
        if (view_help_and_feed_row_btn != null) {
            view_help_and_feed_row_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openForumDetail();
                }
            }
            );
        }
        if (view_push_setting_row != null) {
            view_push_setting_row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openPushSettings();
                }
            }
            );
        }
        if (view_clear_cache_row != null) {
            view_clear_cache_row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.clearCache();
                }
            }
            );
        }
        if (view_closeBtn != null) {
            view_closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.close();
                }
            }
            );
        }
        if (logoutRow != null) {
            logoutRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.logout();
                }
            }
            );
        }
        if (wifiSwitch != null) {
            wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingActivity_.this.onWifiSwitchChanged(buttonView, isChecked);
                }
            }
            );
        }
        // Runs after every field and listener is set; because wifiSwitch already has its listener,
        // the setChecked in afterViews writes the stored value back through onWifiSwitchChanged
        // whenever it changes the state.
        afterViews();
    }

    @Override
    public void setCacheSizeText(final String value) {
        // Posted rather than called directly because the base doClearCache and showCacheSize call
        // this from a background task.
        handler.post(new Runnable() {

            @Override
            public void run() {
                SettingActivity_.super.setCacheSizeText(value);
            }
        }
        );
    }

    @Override
    public void showCleanFinished() {
        // Posted on the same Handler, and ahead of setCacheSizeText in doClearCache, so the two
        // updates run in that order.
        handler.post(new Runnable() {

            @Override
            public void run() {
                SettingActivity_.super.showCleanFinished();
            }
        }
        );
    }

    @Override
    public void doClearCache() {
        // Runs the base clearing with zero delay, and the busy state set by clearCache remains
        // until the posted updates arrive.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingActivity_.super.doClearCache();
                } catch (Throwable e) {
                    // Exceptions go to the default uncaught-exception handler instead of stopping
                    // silently inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void showCacheSize() {
        // CacheUtils.getSize runs on the executor, and the result comes back through the posted
        // setCacheSizeText.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingActivity_.super.showCacheSize();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void logout() {
        // The whole base sequence runs on the executor thread: logout request, account clearing,
        // broadcasts and finish.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingActivity_.super.logout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }
}
