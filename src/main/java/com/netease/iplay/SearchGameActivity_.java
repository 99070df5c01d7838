/*
 * Completes the game search screen by binding its views, wiring clicks and the text watcher, and
 * moving work onto suitable threads. onCreate makes viewHelper current while registering this
 * activity, fetching the input method service and registering a receiver for attention-change
 * broadcasts, then restores the previous notifier and sets the layout, which calls onViewChanged
 * and, at its end, afterViews. loadSearchResults runs the parent's request on a background
 * executor, while showResults and showError post the parent's UI code to the main looper. The
 * receiver is unregistered in onDestroy, and each broadcast it gets is passed to refreshFromEvent.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchGameActivity_ extends SearchGameActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity; each setContentView overload reports to it, so
     * onViewChanged runs whenever the content view is replaced.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so registerOnViewChangedListener
        // in initServices attaches this activity to viewHelper; the old notifier is restored after
        // super.onCreate.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        setContentView(R.layout.activity_search_game);
    }

    private void initServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // This is set before super.onCreate and before afterViews uses it.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // intentFilter and attentionReceiver are field initialisers, so they exist before onCreate
        // calls this; the registration is paired with unregisterReceiver in onDestroy.
        intentFilter.addAction("com.netease.iplay.EVENT_ATTENTIONCHANGES_CHANGE");
        registerReceiver(attentionReceiver, intentFilter);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        // onBackPressed only exists from API level 5, so older platforms get it here on a first
        // Back press; super.onKeyDown still runs.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private final IntentFilter intentFilter = new IntentFilter();
    /**
     * Runs on the main thread for each matching broadcast; refreshFromEvent decides whether to
     * reload.
     */
    private final BroadcastReceiver attentionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            SearchGameActivity_.this.refreshFromEvent(intent);
        }

    }
    ;
    /**
     * Main-looper handler that showResults and showError post to, since the parent calls them from
     * the background request.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onViewChanged(HasViews hasViews) {
        resultList = ((ListView) hasViews.findViewById(R.id.listView));
        clearButton = ((RelativeLayout) hasViews.findViewById(R.id.delete));
        keywordInput = ((EditText) hasViews.findViewById(R.id.editTextKey));
        loadingView = ((LoadingView) hasViews.findViewById(R.id.loadView));
        historyList = ((ListView) hasViews.findViewById(R.id.lvSearch));
        cancelButton = ((TextView) hasViews.findViewById(R.id.textViewCancle));
        historyLayout = ((LinearLayout) hasViews.findViewById(R.id.llSearch));
        {
            View view = hasViews.findViewById(R.id.tvClear);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchGameActivity_.this.clearHistory();
                    }

                }
                );
            }
        }
        if (clearButton!= null) {
            clearButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchGameActivity_.this.clearInput();
                }

            }
            );
        }
        if (cancelButton!= null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchGameActivity_.this.submitSearch();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.tryAgainView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchGameActivity_.this.retrySearch();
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
                        SearchGameActivity_.this.finishActivity();
                    }

                }
                );
            }
        }
        {
            // The watcher passes before, start and count in that order, which differs from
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
                        SearchGameActivity_.this.onInputChanged(s, theTextResult, before, start, count);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        // afterViews dereferences loadingView, keywordInput, resultList, historyLayout,
        // historyList and inputMethodManager without null checks, so it must stay after the
        // bindings.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches refreshFromEvent after the
        // activity is torn down.
        unregisterReceiver(attentionReceiver);
        super.onDestroy();
    }

    @Override
    public void showResults(final List<AttentionEntity> list) {
        // The parent's loadSearchResults calls showResults from the executor thread, so the
        // parent's UI code is posted and runs later on the main thread, after any queued work.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SearchGameActivity_.super.showResults(list);
            }

        }
        );
    }

    @Override
    public void showError(final ApiResult r) {
        // As with showResults, error display from the background request is moved to the main
        // thread.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SearchGameActivity_.super.showError(r);
            }

        }
        );
    }

    @Override
    public void loadSearchResults() {
        // Returns at once; the parent's request runs on an executor thread, and its outcome comes
        // back through the posted showResults or showError.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // Calls the parent's version, not this override, so the task does not submit
                    // itself again.
                    SearchGameActivity_.super.loadSearchResults();
                } catch (Throwable e) {
                    // A throwable from the request is passed to the default uncaught-exception
                    // handler with the executor thread, so it is reported as an uncaught error.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
