/*
 * Binds MyBoonExchangeRecordActivity's views, wires the close button and moves its two list
 * methods onto threads. The notifier is swapped in only around init and super.onCreate, so the
 * following setContentView reaches onViewChanged, which binds the fields and ends in afterViews
 * and the first loadRecords. loadRecords runs on BackgroundExecutor, and showRecords is posted to
 * the main looper so the adapter and views change only on the UI thread.
 */
package com.netease.iplay.boon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyBoonExchangeRecordActivity_ extends MyBoonExchangeRecordActivity implements HasViews, OnViewChangedListener {
    /**
     * Gets this activity as listener in init and calls onViewChanged whenever a layout is set.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    /**
     * Main-looper handler used by showRecords.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Current notifier during init, so registerOnViewChangedListener adds this activity to
        // annotationHelper.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the fields and makes the first
        // request through afterViews.
        setContentView(R.layout.activity_my_boon_exchange_record);
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every layout change notifies, so setting a layout again rebinds the fields and reloads
     * through afterViews.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is forwarded by hand only below API 5.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        // The key still goes to super after the manual dispatch.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews below uses these four fields unguarded, so they must be bound first.
        this.recordList = (CardPullToRefreshListView) hasViews.findViewById(R.id.myPullToRefreshListView);
        this.exchangeBoon = (TextView) hasViews.findViewById(R.id.ExchangeBoon);
        this.titleText = (TextView) hasViews.findViewById(R.id.titleText);
        this.loadingView = (LoadingView) hasViews.findViewById(R.id.loadingview);
        // The close button is optional in the layout; a tap finishes the activity.
        View view_closeBtn = hasViews.findViewById(R.id.closeBtn);
        if (view_closeBtn != null) {
            view_closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyBoonExchangeRecordActivity_.this.closeActivity();
                }
            });
        }
        afterViews();
    }

    @Override
    public void showRecords() {
        // The posted runnable reads records and pageNum when it runs, not when it was posted.
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MyBoonExchangeRecordActivity_.super.showRecords();
            }
        });
    }

    @Override
    public void loadRecords() {
        // The request call runs off the UI thread; any Throwable goes to that thread's default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MyBoonExchangeRecordActivity_.super.loadRecords();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
