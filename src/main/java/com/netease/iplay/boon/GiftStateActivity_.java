/*
 * Binds GiftStateActivity's views by id, attaches its click handlers and moves its two data
 * methods onto the right threads. onCreate makes annotationHelper the current
 * OnViewChangedNotifier while init registers this activity with it, then restores the previous
 * one; the later setContentView makes annotationHelper call onViewChanged, which assigns every
 * field and ends in afterViews. loadExchangeInfo is pushed to BackgroundExecutor and
 * showExchangeInfo is posted to the main looper, so the request leaves the UI thread and drawing
 * always returns to it.
 */
package com.netease.iplay.boon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.widget.loadingview.LoadingView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GiftStateActivity_ extends GiftStateActivity implements HasViews, OnViewChangedListener {
    /**
     * Gets this activity as listener in init; notifyViewChanged then calls back onViewChanged.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so a post from any thread runs on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this swap, init would register with whatever notifier was current instead of
        // annotationHelper, and onViewChanged would not be called from setContentView.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier keeps later registrations out of this activity's helper.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate. It triggers onViewChanged, which binds the views and then
        // runs afterViews.
        setContentView(R.layout.activity_gift_state);
    }

    /**
     * Must run while annotationHelper is the current notifier, which onCreate arranges.
     */
    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView variant notifies after the layout is set, so setting a layout again
     * rebinds every field and reruns afterViews, request included.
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
        // Below API 5 the platform does not call onBackPressed itself.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        // The key still goes to super after the manual back dispatch.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All fields must be assigned before afterViews at the end, which uses titleText,
        // closeButton and loadingView directly.
        this.logisticsOrder = (TextView) hasViews.findViewById(R.id.wldh);
        this.step3 = (TextView) hasViews.findViewById(R.id.step3);
        this.boonName = (TextView) hasViews.findViewById(R.id.boonName);
        this.receiverAddress = (TextView) hasViews.findViewById(R.id.rcv_addr);
        this.detailMsg1 = (LinearLayout) hasViews.findViewById(R.id.detail_msg1);
        this.step2 = (TextView) hasViews.findViewById(R.id.step2);
        this.step1Line = (ImageView) hasViews.findViewById(R.id.step1_line);
        this.step2Text = (TextView) hasViews.findViewById(R.id.step2_text);
        this.loadingView = (LoadingView) hasViews.findViewById(R.id.loadingview);
        this.receiverMobile = (TextView) hasViews.findViewById(R.id.rcv_num);
        this.iknowLayout = (RelativeLayout) hasViews.findViewById(R.id.iknow);
        this.step2Line = (ImageView) hasViews.findViewById(R.id.step2_line);
        this.statusText = (TextView) hasViews.findViewById(R.id.statusText);
        this.detailMsg3 = (LinearLayout) hasViews.findViewById(R.id.detail_msg3);
        this.detailMsg2 = (LinearLayout) hasViews.findViewById(R.id.detail_msg2);
        this.logisticsCompany = (TextView) hasViews.findViewById(R.id.wlgs);
        this.step3Text = (TextView) hasViews.findViewById(R.id.step3_text);
        this.closeButton = (ImageButton) hasViews.findViewById(R.id.closeBtn);
        this.receiverName = (TextView) hasViews.findViewById(R.id.rcv_name);
        this.titleText = (TextView) hasViews.findViewById(R.id.titleText);
        View view_clickMe = hasViews.findViewById(R.id.clickMe);
        // The layout may lack these two views, so their handlers are attached only when found.
        if (view_clickMe != null) {
            view_clickMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GiftStateActivity_.this.clickMe();
                }
            });
        }
        View view_ensureExchange = hasViews.findViewById(R.id.ensureExchange);
        if (view_ensureExchange != null) {
            view_ensureExchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GiftStateActivity_.this.ensureExchange();
                }
            });
        }
        // Tapping the iknow layout finishes the activity.
        if (this.iknowLayout != null) {
            this.iknowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GiftStateActivity_.this.closeActivity();
                }
            });
        }
        afterViews();
    }

    /**
     * Always posts, even from the main thread, so a render asked for inside afterViews happens
     * after afterViews returns and its close-button choice is already made.
     */
    @Override
    public void showExchangeInfo(final ExchangeInfo exchangeInfo) {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                GiftStateActivity_.super.showExchangeInfo(exchangeInfo);
            }
        });
    }

    @Override
    public void loadExchangeInfo() {
        // The super call runs as a BackgroundExecutor task; its success callback reaches
        // showExchangeInfo, which hops back to the main looper.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GiftStateActivity_.super.loadExchangeInfo();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler of the
                    // worker thread instead of ending inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
