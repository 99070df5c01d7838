/*
 * Subclass of GameColumnActivity that binds its views, listens for a category-change broadcast and
 * moves its work to the right threads. onCreate installs a private view-change notifier, registers
 * the receiver and sets the layout, which triggers onViewChanged to bind the tab layout, pager and
 * back button and then call afterViews. The loadCategories override runs the loading on a
 * BackgroundExecutor thread. The showCategories override posts to the main thread, so showing the
 * categories from that thread still touches the views on the UI thread. The receiver stays
 * registered from init_ until onDestroy.
 */
package com.netease.iplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.iplay.entity.JingXuanEntity;
import android.support.design.widget.TabLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameColumnActivity_
    extends GameColumnActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    /**
     * Holds the single category-change action. It is filled in init_ and used to register the
     * receiver.
     */
    private final IntentFilter filter = new IntentFilter();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast calls refreshAdapter, which releases the pager adapter's
            // page adapters.
            refreshAdapter();
        }
    }
    ;
    /**
     * Main-looper handler used by showCategories.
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
        // Setting the layout fires onViewChanged, which ends in afterViews and so in
        // loadCategories.
        setContentView(R.layout.act_game_column);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        filter.addAction("com.netease.iplay.EVENT_CATECOLL_CHANGE");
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
        // On SDK levels below 5, a first back press calls onBackPressed; every key still reaches
        // super.onKeyDown.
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
        // showCategories uses tabLayout and viewPager, so they are bound before afterViews starts
        // loading.
        tabLayout = ((TabLayout) hasViews.findViewById(R.id.tabLayout));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.pager));
        backButton = ((ImageView) hasViews.findViewById(R.id.ivBack));
        if (backButton!= null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    closeActivity();
                }

            }
            );
        }
        // Runs after binding; afterViews only calls loadCategories, which this class moves to a
        // worker thread.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in init_.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void showCategories(final List<JingXuanEntity> entities) {
        // The superclass loadCategories calls showCategories from a worker thread; posting moves
        // the adapter and tab setup to the UI thread.
        handler.post(new Runnable() {


            @Override
            public void run() {
                GameColumnActivity_.super.showCategories(entities);
            }
        }
        );
    }

    @Override
    public void loadCategories() {
        // The whole superclass loadCategories, including its synchronous cache and no-cache calls,
        // runs on a BackgroundExecutor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameColumnActivity_.super.loadCategories();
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
