/*
 * Subclass of WinnersListActivity that adds the view-binding and threading plumbing. onCreate
 * reads the TERM_ID extra into termId, then inflates the layout; every setContentView call fires
 * onViewChanged, which looks up the views, attaches the close and retry click handlers and finally
 * calls afterViews. Loading is split across threads: loadPage runs the parent's loadPage on
 * BackgroundExecutor, while onItemsLoaded and handleError are reposted to the main looper through
 * mainHandler before reaching the parent. Because the layout is only set after super.onCreate, the
 * view fields and afterViews are ready only once onCreate has finished.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.ItemWinnerEntity;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshGridView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WinnersListActivity_
    extends WinnersListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the view-change listeners registered while it is the current notifier; this
     * activity registers itself during onCreate and is notified on each content change.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    private Handler mainHandler;

    public WinnersListActivity_()
    {
        // Bound to the main looper, so runnables posted from any thread run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Makes annotationHelper the current notifier, so registrations made in initAnnotations
        // and super.onCreate land on it; the previous notifier is restored right after
        // super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, so view lookups and afterViews run at the
        // very end of onCreate.
        setContentView(R.layout.activity_winners_list);
    }

    private void initAnnotations(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // termId is set before super.onCreate runs, so the parent's onCreate can already read it.
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each content change re-runs onViewChanged, rebinding every view field to the new
        // hierarchy.
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Below API level 5 the first press is routed to onBackPressed
        // by hand, and repeats are ignored.
        if(SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // A lookup returns null when the layout lacks that id; the click listeners below are
        // attached only when their view exists.
        errorView = hasViews.findViewById(R.id.tryAgainView);
        loadingView = hasViews.findViewById(R.id.aboveView);
        titleView = (TextView)hasViews.findViewById(R.id.titleText);
        gridView = (PullToRefreshGridView)hasViews.findViewById(R.id.pullToRefreshGrid);
        View view = hasViews.findViewById(R.id.closeBtn);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    closeActivity();
                }

            });
        if(errorView != null)
            errorView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    reload();
                }

            });
        // Called last, so afterViews sees every view field already assigned.
        afterViews();
    }

    private void readIntentExtras()
    {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, termId keeps whatever value it already had.
        if(extras_ == null)
            return;
        // Overwritten only when the key is present, so an intent without TERM_ID leaves termId
        // unchanged.
        if(extras_.containsKey("TERM_ID"))
            termId = extras_.getString("TERM_ID");
    }

    @Override
    public void setIntent(Intent newIntent)
    {
        // Re-reading the extras keeps termId in step with the newest intent.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    public void onItemsLoaded(final List<ItemWinnerEntity> items, final int page)
    {
        // Reposted so the parent's handling runs on the UI thread even when this is called from
        // the background load.
        mainHandler.post(new Runnable() {

            @Override
            public void run()
            {
                WinnersListActivity_.super.onItemsLoaded(items, page);
            }

        });
    }

    @Override
    public void handleError(final ApiResult result)
    {
        // Same hop to the main thread as onItemsLoaded, for the error path.
        mainHandler.post(new Runnable() {

            @Override
            public void run()
            {
                WinnersListActivity_.super.handleError(result);
            }

        });
    }

    @Override
    public void loadPage(final int page)
    {
        // Runs the parent's loadPage off the UI thread; its results come back through
        // onItemsLoaded or handleError, which return to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute()
            {
                try
                {
                    WinnersListActivity_.super.loadPage(page);
                }
                catch(Throwable throwable)
                {
                    // Forwards any throwable to the default uncaught-exception handler, so a
                    // failed load behaves like a crash of the worker thread instead of
                    // disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }
}
