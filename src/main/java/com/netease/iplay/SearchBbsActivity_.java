/*
 * Extends the forum search screen so that its views are looked up and wired once the layout is
 * set, and so that page loading and result display run on suitable threads. onCreate makes
 * viewHelper the current notifier while it registers this activity and fetches the input method
 * service, then restores the previous notifier and sets the layout. Setting any content view calls
 * notifyViewChanged, which reaches onViewChanged, where fields are bound, click and text listeners
 * are attached, and initViews runs last. loadPage runs the parent's loading on a background
 * executor, and showResults posts the parent's display code to the main looper.
 */
package com.netease.iplay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.MyPullToRefreshListViewBlack;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchBbsActivity_ extends SearchBbsActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity; all three setContentView overloads report to it, so it is
     * the one that calls onViewChanged.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so the registration in
        // initServices lands on viewHelper and the old notifier can be put back once
        // super.onCreate returns.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Setting the layout fires onViewChanged, which binds the fields and ends in
        // initViews.
        setContentView(R.layout.activity_search_bbs);
    }

    /**
     * Runs before super.onCreate, so inputMethodManager is already set before any view is bound.
     */
    private void initServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload reports the new view tree, so whichever one is used, onViewChanged rebinds
        // the fields from it.
        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed only exists from API level 5, so on older platforms a first, non-repeated
        // Back press is turned into that call here; the key is still passed on to super.onKeyDown
        // either way.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handler bound to the main looper, used by showResults to move display work onto the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id the layout lacks, which is why the listener blocks
        // below check each view before attaching to it.
        searchButton = ((TextView) hasViews.findViewById(R.id.textViewCancle));
        searchEditText = ((EditText) hasViews.findViewById(R.id.editTextKey));
        resultListView = ((MyPullToRefreshListViewBlack) hasViews.findViewById(R.id.listView));
        loadingView = ((LoadingView) hasViews.findViewById(R.id.loadView));
        suggestionLayout = ((LinearLayout) hasViews.findViewById(R.id.llSearch));
        searchResultLayout = ((RelativeLayout) hasViews.findViewById(R.id.delete));
        suggestionListView = ((ListView) hasViews.findViewById(R.id.lvSearch));
        if (searchResultLayout != null) {
            searchResultLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchBbsActivity_.this.clearInput();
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
                        SearchBbsActivity_.this.hideSuggestions();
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
                        SearchBbsActivity_.this.closeSelf();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.tryAgainView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchBbsActivity_.this.reloadFirstPage();
                    }

                }
                );
            }
        }
        if (searchButton!= null) {
            searchButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchBbsActivity_.this.doSearch();
                }

            }
            );
        }
        {
            // The edit text is looked up again as a TextView so the watcher can hand that same
            // view to onSearchTextChanged; note the arguments go as before, start, count, not in
            // onTextChanged's start, before, count order.
            TextView view = ((TextView) hasViews.findViewById(R.id.editTextKey));
            if (view!= null) {
                final TextView theTextResult = view;
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        SearchBbsActivity_.this.onSearchTextChanged(s, theTextResult, before, start, count);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        // initViews runs only after every field and listener above is in place.
        initViews();
    }

    @Override
    public void showResults(final List<ForumThreadEntity> results, final int pageNo) {
        // Posting lets showResults be called from any thread; the parent's version always runs on
        // the UI thread, after work already queued there.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SearchBbsActivity_.super.showResults(results, pageNo);
            }

        }
        );
    }

    @Override
    public void loadPage(final int pageNo) {
        // Returns at once; the parent's loadPage runs on a BackgroundExecutor thread, so the
        // caller does not wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // Calls the parent's loadPage, not this override, so the task does not submit
                    // itself again.
                    SearchBbsActivity_.super.loadPage(pageNo);
                } catch (Throwable e) {
                    // A throwable is handed to the process's default uncaught-exception handler
                    // along with the worker thread, so the failure is reported as an uncaught
                    // error on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
