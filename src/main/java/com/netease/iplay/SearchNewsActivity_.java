/*
 * Binds the search screen's views and listeners and decides which thread each step runs on.
 * onCreate registers this object as the view listener, fetches the input method service and
 * registers a receiver for the login and logout actions. setContentView then triggers
 * onViewChanged, which looks up the views, attaches click and text listeners and finally calls
 * afterViews. loadPage runs on BackgroundExecutor, while enableCancel, disableCancel and showNews
 * are posted to a main-looper Handler so their view changes happen on the UI thread. The receiver
 * is unregistered in onDestroy.
 */
package com.netease.iplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.news.entity.NewsItemEntity;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.recyclerview.PullToRefreshRecyclerView;

import java.util.List;

import me.next.tagview.TagCloudView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchNewsActivity_
    extends SearchNewsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the listener registered during onCreate and is notified by each setContentView
     * variant.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter eventFilter = new IntentFilter();
    /**
     * Both the login and the logout broadcast refresh the list through refreshOnLoginChange.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            refreshOnLoginChange();

        }

    }
    ;

    /**
     * Bound to the main looper, so posted work runs on the UI thread even when the caller is the
     * background thread running loadPage.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that registerOnViewChangedListener in setupEvents
        // lands on this activity's notifier; it is put back before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        setupEvents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must come after super.onCreate, so that initialKeyword is read before onViewChanged
        // calls afterViews.
        setContentView(R.layout.activity_search_news);
    }

    private void setupEvents(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before any view exists; showNews and onEditorAction use it without a null check.
        inputMethodManager = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
        eventFilter.addAction("com.netease.iplay.EVENT_LOGIN");
        eventFilter.addAction("com.netease.iplay.EVENT_LOGOUT");
        registerReceiver(eventReceiver, eventFilter);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant fires onViewChanged once the layout is in place, so
        // findViewById can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK level 5, and only for the first press (repeat count 0), is onBackPressed
        // called here; super still handles the key afterwards.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in setupEvents.
        unregisterReceiver(eventReceiver);
        super.onDestroy();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are bound first, because the listeners and afterViews below rely on
        // them being set.
        tagCloudView = ((TagCloudView) hasViews.findViewById(R.id.tag_cloud_view));
        clearButton = ((RelativeLayout) hasViews.findViewById(R.id.delete));
        newsListView = ((PullToRefreshRecyclerView) hasViews.findViewById(R.id.listView));
        searchLayout = ((LinearLayout) hasViews.findViewById(R.id.llSearch));
        searchListView = ((ListView) hasViews.findViewById(R.id.lvSearch));
        loadingView = ((LoadingView) hasViews.findViewById(R.id.loadView));
        searchEditText = ((EditText) hasViews.findViewById(R.id.editTextKey));
        cancelText = ((TextView) hasViews.findViewById(R.id.textViewCancle));
        hotSearchLayout = ((LinearLayout) hasViews.findViewById(R.id.hotSearch));
        {
            // Views looked up only to attach a listener are null-checked, so a layout without one
            // simply skips it.
            View view = hasViews.findViewById(R.id.tryAgainView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchNewsActivity_.this.onRetry();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.rlBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchNewsActivity_.this.goBack();
                    }

                }
                );
            }
        }
        if (clearButton!= null) {
            clearButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNewsActivity_.this.clearSearchText();
                }

            }
            );
        }
        if (cancelText!= null) {
            // Tapping cancelText runs doSearch; disableCancel and enableCancel switch whether it
            // is clickable.
            cancelText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNewsActivity_.this.doSearch();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.tvClear);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchNewsActivity_.this.clearHistory();
                    }

                }
                );
            }
        }
        {
            // The search box is looked up again as a TextView so the watcher can pass it along.
            final TextView searchTextView = ((TextView) hasViews.findViewById(R.id.editTextKey));
            if (searchTextView!= null) {
                searchTextView.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Arguments are reordered from TextWatcher's (start, before) to
                        // onSearchTextChanged's (before, start).
                        SearchNewsActivity_.this.onSearchTextChanged(s, searchTextView, before, start, count);
                    }

                }
                );
            }
        }
        // Runs last, after every field above is bound.
        afterViews();
    }

    @Override
    public void enableCancel() {
        // Posted to the main looper, so the colour and visibility change happens on the UI thread,
        // after this call returns.
        handler.post(new Runnable() {


            @Override
            public void run() {
                SearchNewsActivity_.super.enableCancel();
            }

        }
        );
    }

    @Override
    public void showNews(final List<NewsItemEntity> result, final int page) {
        // The list update is posted as well, so a call from loadPage's callback returns before the
        // adapter changes.
        handler.post(new Runnable() {


            @Override
            public void run() {
                SearchNewsActivity_.super.showNews(result, page);
            }

        }
        );
    }

    @Override
    public void disableCancel() {
        // Posted like enableCancel; when loadPage runs on the background thread, this is how
        // cancel gets greyed out.
        handler.post(new Runnable() {


            @Override
            public void run() {
                SearchNewsActivity_.super.disableCancel();
            }

        }
        );
    }

    @Override
    public void loadPage(final int page) {
        // Every load, including page 1 from afterViews, retry and searches, starts on a background
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchNewsActivity_.super.loadPage(page);
                } catch (Throwable e) {
                    // A throwable from the load goes to the default uncaught-exception handler
                    // instead of staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }


}
