/*
 * Finds GameForumsFragment's three views after view creation and defers bindForum to the main
 * thread. onCreate registers this fragment with its own notifier, and onViewCreated fires it.
 * onViewChanged then looks up the grid and text views through findViewById before calling
 * setupGrid. onCreateView inflates fragment_game_forums when the base returns no view, so the
 * lookups have a hierarchy to search.
 */
package com.netease.iplay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.FavoriteForumEntity;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameForumsFragment_ extends GameForumsFragment implements HasViews, OnViewChangedListener
{
    private View rootView;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_game_forums, container, false);
        }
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
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Assigned before setupGrid, which uses gridView, descriptionView and todayPostsView.
        gridView = (GridView)hasViews.findViewById(R.id.gridview);
        todayPostsView = (TextView)hasViews.findViewById(R.id.todayposts);
        descriptionView = (TextView)hasViews.findViewById(R.id.description);
        setupGrid();
    }

    @Override
    public void bindForum(final FavoriteForumEntity forum)
    {
        // Posting delays the binding until setupGrid has returned, because setupGrid calls
        // bindForum before it assigns adapter.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                GameForumsFragment_.super.bindForum(forum);
            }
        });
    }
}
