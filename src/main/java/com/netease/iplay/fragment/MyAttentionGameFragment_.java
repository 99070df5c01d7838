/*
 * Extends MyAttentionGameFragment to reload on attention-change broadcasts, load data when the
 * view appears, fetch off the main thread and display on it. onCreate registers a receiver that
 * calls onAttentionChanged, and onViewCreated, through the helper notifier, calls onViewChanged,
 * which runs loadGames. fetchGames runs the base request on the BackgroundExecutor pool, and
 * showGames posts the base display step to the main looper. So the base fetch's call to showGames
 * reaches the UI thread.
 */
package com.netease.iplay.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.entity.AttentionEntity;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAttentionGameFragment_ extends MyAttentionGameFragment
        implements HasViews, OnViewChangedListener {
    private View rootView;
    /**
     * Collects the listener registered during onCreate and calls it back from onViewCreated.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    private final IntentFilter filter = new IntentFilter();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyAttentionGameFragment_.this.onAttentionChanged(intent);
        }
    };
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle bundle) {
        // Makes helper current so that initFilter registers this fragment with it; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.helper);
        initFilter(bundle);
        super.onCreate(bundle);
        // Registered on the hosting activity after the filter holds its action; onDestroy
        // unregisters it.
        getActivity().registerReceiver(this.receiver, this.filter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view exists and after onDestroyView clears rootView.
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.rootView = super.onCreateView(inflater, container, bundle);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        this.rootView = null;
        super.onDestroyView();
    }

    private void initFilter(Bundle bundle) {
        this.filter.addAction("com.netease.iplay.EVENT_ATTENTIONCHANGES_CHANGE");
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.helper.notifyViewChanged(this);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs each time the view is created, in addition to the loadGames call inside the base
        // onInitView.
        loadGames();
    }

    @Override
    public void showGames(final List<AttentionEntity> attentionList) {
        // Posting to the main looper makes the new GameAdapter and its Handler get built on the UI
        // thread, which is where its delete messages are later handled.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                MyAttentionGameFragment_.super.showGames(attentionList);
            }
        });
    }

    @Override
    public void fetchGames() {
        // Queues the base fetch on the pool and returns at once; any Throwable goes to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MyAttentionGameFragment_.super.fetchGames();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
