/*
 * Wires SearchGiftPacActivity through the AndroidAnnotations API. onCreate registers this class as
 * the view-change listener and fetches the InputMethodManager; setContentView then triggers
 * onViewChanged, which binds views, attaches click and text listeners and finally calls
 * afterViews. searchGameCard runs on BackgroundExecutor, while showResult and showError are posted
 * to the main looper, so the request stays off the UI thread and view updates stay on it.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.CGEntity;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.stickylistheaders.StickyListHeadersListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchGiftPacActivity_ extends SearchGiftPacActivity implements HasViews, OnViewChangedListener {

    /**
     * Swapped in as the active notifier during super.onCreate so listener registrations land here.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Bound to the main looper so posted result and error handling touches views on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept and restored after super.onCreate, so this instance's
        // registration does not leak into others.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // The setContentView override calls onViewChanged, which binds views and then calls
        // afterViews. inputMethodManager is already set by then.
        setContentView(R.layout.act_search_gift_package);
    }

    /**
     * Registers the view listener and sets inputMethodManager; this must run before
     * setContentView.
     */
    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies after super so the views exist when onViewChanged
        // looks them up.
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK levels below 5 is the first, non-repeated Back press turned into
        // onBackPressed; the super result is returned in every case.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null. The wiring below checks for null;
        // afterViews does not.
        stickyListView = ((StickyListHeadersListView) hasViews.findViewById(R.id.stickyList));
        loadingView = ((LoadingView) hasViews.findViewById(R.id.loadView));
        cancelView = ((TextView) hasViews.findViewById(R.id.textViewCancle));
        searchEditText = ((EditText) hasViews.findViewById(R.id.editTextKey));
        deleteLayout = ((RelativeLayout) hasViews.findViewById(R.id.delete));
        searchResultLayout = ((LinearLayout) hasViews.findViewById(R.id.llSearch));
        historyListView = ((ListView) hasViews.findViewById(R.id.lvSearch));
        {
            View view = hasViews.findViewById(R.id.tvClear);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The tvClear view deletes the saved history.
                        SearchGiftPacActivity_.this.clearHistory();
                    }

                });
            }
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping cancelView runs the search rather than closing the page.
                    SearchGiftPacActivity_.this.doSearch();
                }

            });
        }
        if (deleteLayout != null) {
            deleteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchGiftPacActivity_.this.clearInput();
                }

            });
        }
        {
            View view = hasViews.findViewById(R.id.rlBack);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SearchGiftPacActivity_.this.closePage();
                    }

                });
            }
        }
        {
            // Looks up editTextKey again as a TextView so the watcher can pass it to
            // onKeywordChanged.
            final TextView textView = ((TextView) hasViews.findViewById(R.id.editTextKey));
            if (textView != null) {
                textView.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Arguments are passed in onKeywordChanged's parameter order, before ahead
                        // of start.
                        SearchGiftPacActivity_.this.onKeywordChanged(s, textView, before, start, count);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                });
            }
        }
        // Runs last, once every field above has been assigned.
        afterViews();
    }

    @Override
    public void showError(final ApiResult result) {
        // The result is captured in a final variable and handled on the main thread, since
        // searchGameCard calls this from a background task.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                SearchGiftPacActivity_.super.showError(result);
            }

        }
        );
    }

    @Override
    public void showResult(final CGEntity entity) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                SearchGiftPacActivity_.super.showResult(entity);
            }

        }
        );
    }

    @Override
    public void searchGameCard() {
        // Moves the network call off the caller's thread; keyword is read when the task runs, not
        // when it is queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SearchGiftPacActivity_.super.searchGameCard();
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught handler instead of being lost
                    // in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
