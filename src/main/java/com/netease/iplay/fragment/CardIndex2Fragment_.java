/*
 * Runs CardIndex2Fragment's loadPage on a BackgroundExecutor thread and posts showCards and
 * showError to the main thread. The base loadPage calls showCards or showError on this object, so
 * those calls reach the overrides here. As a result the request runs off the main thread and the
 * list updates run on it. The root-view field and notifier keep findViewById working and fire the
 * view-changed notification after view creation.
 */
package com.netease.iplay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.CardEntity;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("InflateParams")
public final class CardIndex2Fragment_ extends CardIndex2Fragment implements HasViews
{
    private View rootView;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Main-looper handler used by the two UI overrides.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // viewHelper is current only around init and the base onCreate; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id)
    {
        return (rootView == null ? null : rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        rootView = null;
        super.onDestroyView();
    }

    private void init(Bundle savedInstanceState)
    {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void showError(final ApiResult result)
    {
        // The base showError runs later on the main thread, so it reads the page field as it is
        // then, not as it was when the request failed.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CardIndex2Fragment_.super.showError(result);
            }
        });
    }

    @Override
    public void showCards(final List<CardEntity> cards)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CardIndex2Fragment_.super.showCards(cards);
            }
        });
    }

    @Override
    public void loadPage(final int page)
    {
        // Returns at once; the request and the JSON parsing run on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
        {
            @Override
            public void execute()
            {
                try
                {
                    CardIndex2Fragment_.super.loadPage(page);
                }
                catch (Throwable throwable)
                {
                    // Any throwable, including one from the request or from parsing, goes to the
                    // process-wide default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }
}
