/*
 * Generated subclass that wires StartActivity to its layout and threads. onCreate registers this
 * activity with a view-change notifier, runs the parent's onCreate, then sets the layout. Setting
 * the layout fires onViewChanged, which binds splashView and calls afterViews. startMain is
 * deferred by two seconds on the main looper, while fetchLogo and downloadImage move to a
 * background executor, so the splash image is on screen while the network work runs.
 */
package com.netease.iplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fsf.fgsays.mc.cf.SdkInitializer;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartActivity_ extends StartActivity implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Swapping in this activity's notifier makes the registration in init_ attach to
        // viewHelper; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // The layout is set after super.onCreate, so the deep-link fields are already filled when
        // afterViews runs from the resulting notification.
        setContentView(R.layout.activity_start);
        // Called after setContentView has returned, so afterViews has already finished by this
        // point.
        SdkInitializer.init(this);
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Below platform level 5, the first non-repeated back press is routed to onBackPressed by
        // hand; the event still continues to the default handling.
        if(SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder)
    {
        splashView = (ImageView)finder.findViewById(R.id.ivBg);
        afterViews();
    }

    @Override
    public void startMain()
    {
        // Runs the parent's startMain on the main thread after 2000 ms. The splash therefore lasts
        // at least two seconds, plus the parent's own delay before any deep-link target.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                StartActivity_.super.startMain();
            }

        },2000L);
    }

    @Override
    public void fetchLogo()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute()
            {
                try
                {
                    StartActivity_.super.fetchLogo();
                }
                catch(Throwable throwable)
                {
                    // Errors from the background fetch go to the default uncaught-exception
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void downloadImage(final String sUrl)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute()
            {
                try
                {
                    StartActivity_.super.downloadImage(sUrl);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

}
