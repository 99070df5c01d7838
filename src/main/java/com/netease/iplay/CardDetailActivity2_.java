/*
 * Subclass of CardDetailActivity2 that binds its views, reads the CARD_ID and TERM_ID extras and
 * sets which thread each loading step runs on. onCreate reads the extras first; setting the layout
 * then triggers onViewChanged, which binds the views, attaches the close and share clicks and
 * calls afterViews. loadDetail runs on BackgroundExecutor, while showDetail and showError are
 * posted to the main looper. The request therefore runs off the UI thread and the view updates run
 * on it.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.widget.loadingview.LoadingView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardDetailActivity2_ extends CardDetailActivity2
        implements HasViews, OnViewChangedListener {

    /**
     * The notifier that every setContentView fires. onViewChanged is registered on it while it is
     * the current notifier during onCreate.
     */
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle bundle) {
        // The activity's notifier is made current so that the registration in injectExtras_
        // attaches to it. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousLifecycleHelper = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
        injectExtras_();
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousLifecycleHelper);
        // Setting the layout fires onViewChanged, which binds the view fields and calls
        // afterViews. The extras were already read, so termId and cardId are set by then.
        setContentView(R.layout.act_card_detail);
    }

    private void injectExtras_() {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies the listener, so view binding and afterViews
        // follow any layout change.
        lifecycleHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        lifecycleHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        lifecycleHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first, non-repeated press of key code 4 calls onBackPressed. The event
        // still goes to super either way.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case 4:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {


        closeLayout = (RelativeLayout) hasViews.findViewById(R.id.closeLayout);
        tabLayout = (TabLayout) hasViews.findViewById(R.id.indicator);
        viewPager = (ViewPager) hasViews.findViewById(R.id.pager);
        shareButton = hasViews.findViewById(R.id.imageViewShare);
        loadingView = (LoadingView) hasViews.findViewById(R.id.loadView);
        topLayout = (RelativeLayout) hasViews.findViewById(R.id.llTop);
        View closeBtnView = hasViews.findViewById(R.id.closeBtn);
        // The close and share listeners are attached only when those views exist in the layout.
        if (closeBtnView != null) {
            closeBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share();
                }
            });
        }
        // afterViews runs last, after all view fields are bound.
        afterViews();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Only keys that are present overwrite the fields; an absent key keeps the earlier
            // value.
            if (extras_.containsKey("CARD_ID")) {
                cardId = extras_.getString("CARD_ID");
            }
            if (extras_.containsKey("TERM_ID")) {
                termId = extras_.getString("TERM_ID");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent refreshes termId and cardId, but nothing here reloads the detail.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    public void showError(final ApiResult result) {
        // Posted to the main looper because loadDetail reaches this from a background thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CardDetailActivity2_.super.showError(result);
            }
        });
    }

    @Override
    public void showDetail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CardDetailActivity2_.super.showDetail();
            }
        });
    }

    @Override
    public void loadDetail() {
        // The request runs off the main thread, and its results reach the UI through the posted
        // showDetail and showError.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    CardDetailActivity2_.super.loadDetail();
                } catch (Throwable e) {
                    // Any Throwable from the load, such as a parse failure, is handed to the
                    // default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
