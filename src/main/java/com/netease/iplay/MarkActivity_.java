/*
 * Subclass that wires the rating screen and moves its network work off the main thread. Before
 * super.onCreate it registers for view changes and reads the "CARD_ID" extra; inflating the layout
 * fires onViewChanged, which binds the submit button and star view, attaches the close and submit
 * listeners and calls afterViews. submitRating runs the parent's request on BackgroundExecutor.
 * Because the parent calls onRateSuccess and showRateError, which are overridden here, both are
 * reposted to the main looper before they show toasts or finish.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.widget.StarMarkView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MarkActivity_ extends MarkActivity
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted result handlers run on the UI thread whatever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored once this activity's registration is done.
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        setContentView(R.layout.activity_mark);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadCardIdExtra();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound before afterViews runs, since afterViews sets a listener on
        // starMarkView.
        submitButton = ((LinearLayout) hasViews.findViewById(R.id.submit));
        starMarkView = ((StarMarkView) hasViews.findViewById(R.id.starMarkView));
        View view_closeBtn = hasViews.findViewById(R.id.closeBtn);
        if (view_closeBtn != null) {
            view_closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarkActivity_.this.closeActivity();
                }
            });
        }
        if (submitButton!= null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarkActivity_.this.onSubmitClick();
                }
            });
        }
        afterViews();
    }

    private void loadCardIdExtra() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("CARD_ID")) {
                // Without the extra, cardId keeps its previous value, which is null on first
                // creation.
                super.cardId = extras_.getString("CARD_ID");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading here lets a newly delivered intent replace the card id.
        super.setIntent(newIntent);
        loadCardIdExtra();
    }

    @Override
    public void showRateError(final ApiResult result) {
        // The result is captured as final so that the posted runnable can later show the parent's
        // toast on the main thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MarkActivity_.super.showRateError(result);
            }
        });
    }

    @Override
    public void onRateSuccess() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MarkActivity_.super.onRateSuccess();
            }
        });
    }

    @Override
    public void submitRating() {
        // The parent's request runs on a background thread; any Throwable is handed to the default
        // uncaught-exception handler along with the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Calling super here avoids re-entering this override, which would only
                    // schedule another background task.
                    MarkActivity_.super.submitRating();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
