/*
 * Subclass of DefaultGameActivity that binds its views, listens for attention-change broadcasts
 * and moves its work to the right threads. onCreate installs a private view-change notifier,
 * registers the receiver, and sets the layout; setting the layout triggers onViewChanged, which
 * binds three fields, attaches five click handlers and calls afterViews. The loadGames override
 * runs the network fetch on a BackgroundExecutor thread. The showGames and onLoadError overrides
 * post the results back to the main thread. The receiver stays registered from init_ until
 * onDestroy.
 */
package com.netease.iplay;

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
import android.widget.ScrollView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.leaf.lib.widget.MyListView;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DefaultGameActivity_
    extends DefaultGameActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    /**
     * Holds the single attention-change action; it is filled and used in init_.
     */
    private final IntentFilter filter = new IntentFilter();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast goes to reloadOnEvent, which uses the EVENT_FROM extra to
            // decide whether to refresh.
            reloadOnEvent(intent);
        }
    }
    ;
    /**
     * Main-looper handler used by showGames and onLoadError to run their superclass code on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is made current so that init_ registers this activity with it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousAnnotationHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousAnnotationHelper);
        // This call binds the views through onViewChanged, which ends in afterViews and so starts
        // loading.
        setContentView(R.layout.act_default_game);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        filter.addAction("com.netease.iplay.EVENT_ATTENTIONCHANGES_CHANGE");
        // The registration lasts from onCreate until onDestroy, so broadcasts are also received
        // while the activity is not in front.
        registerReceiver(receiver, filter);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        // On SDK levels below 5, a first back press calls onBackPressed; every key is still passed
        // to super.onKeyDown.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These are the three views afterViews and showGames use. Each is null if the layout lacks
        // its id.
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scrollView));
        listView = ((MyListView) hasViews.findViewById(R.id.lvGame));
        loadingView = ((LoadingView) hasViews.findViewById(R.id.loadView));
        // Five views get click handlers; three of them open the search screen through different
        // methods.
        View view = hasViews.findViewById(R.id.tvSear);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openSearchGameFromTag();
                }

            }
            );
        }
        View view1 = hasViews.findViewById(R.id.tvSearch);
        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openSearchGameFromBar();
                }

            }
            );
        }
        View view2 = hasViews.findViewById(R.id.tvMyGame);
        if (view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openMyGames();
                }

            }
            );
        }
        View view3 = hasViews.findViewById(R.id.llSarch);
        if (view3 != null) {
            view3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openSearchGame();
                }

            }
            );
        }
        View view4 = hasViews.findViewById(R.id.rlBack);
        if (view4 != null) {
            view4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    closeActivity();
                }

            }
            );
        }
        // Must run after the binding above, because afterViews sets the adapter on listView.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the registerReceiver call in init_.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void showGames(final List<AttentionEntity> attentions) {
        // loadGames calls this from a worker thread, so the superclass work is posted to the main
        // thread.
        handler.post(new Runnable() {


            @Override
            public void run() {
                DefaultGameActivity_.super.showGames(attentions);
            }
        }
        );
    }

    @Override
    public void onLoadError(final ApiResult res) {
        // Like showGames, this moves the error handling onto the main thread before the views are
        // touched.
        handler.post(new Runnable() {


            @Override
            public void run() {
                DefaultGameActivity_.super.onLoadError(res);
            }
        }
        );
    }

    @Override
    public void loadGames() {
        // The request runs on a BackgroundExecutor thread. The dynamic calls to showGames or
        // onLoadError inside it reach the posting overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DefaultGameActivity_.super.loadGames();
                } catch (Throwable t) {
                    // Any Throwable goes to the default uncaught-exception handler of the current
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        }
        );
    }

}
