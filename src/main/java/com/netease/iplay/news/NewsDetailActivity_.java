/*
 * Prepares NewsDetailActivity. onCreate reads the intent extras into its fields and registers a
 * receiver for the topic collection change broadcast, then sets the layout, whose change
 * notification binds the views and finally calls afterViews. Three page update methods are
 * reposted to a main-thread Handler. toggleCategoryCollect runs on BackgroundExecutor, with
 * failures passed to the default uncaught-exception handler. The receiver lives from init_ until
 * onDestroy.
 */
package com.netease.iplay.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.netease.iplay.R;
import com.netease.iplay.entity.ArticleEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.widget.ObserableWebView;
import com.netease.iplay.widget.SendCommedLayoutNewsDetail;
import com.netease.iplay.widget.loadingview.LoadingView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the extras, binds the views, runs the topic follow request in the background and the
 * page updates on the main thread, and rechecks the follow button on topic collection changes.
 */
public final class NewsDetailActivity_
    extends NewsDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate; setContentView later tells them the views
     * exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter filter = new IntentFilter();
    /**
     * Each broadcast schedules a recheck of the follow state.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            scheduleCategoryCheck();
        }
    };
    /**
     * Bound to the main looper, so a post from any thread runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so registrations made
        // there go to this activity's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views and calls afterViews.
        setContentView(R.layout.activity_news_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        injectExtras_();
        filter.addAction("com.netease.iplay.EVENT_CATECOLL_CHANGE");
        // Paired with the unregister in onDestroy.
        registerReceiver(receiver, filter);
    }

    private void injectExtras_() {
        // A missing extra leaves its field unchanged.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("news")) {
                newsEntity = ((IndexNewsEntity) extras.getSerializable("news"));
            }
            if (extras.containsKey("isbanner")) {
                isBanner = extras.getBoolean("isbanner");
            }
            if (extras.containsKey("DOC_ID")) {
                docId = extras.getString("DOC_ID");
            }
            if (extras.containsKey("from_jingxuan_column")) {
                hideTopic = extras.getBoolean("from_jingxuan_column");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so the views are rebound whichever one is used.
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
        // Below SDK level 5 the back key is mapped to onBackPressed here; the event still goes on
        // to super.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // After this, no broadcast reaches scheduleCategoryCheck.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for an id the layout lacks; only backView is checked for that
        // here.
        webView = ((ObserableWebView) hasViews.findViewById(R.id.webView1));
        commentLayout = ((SendCommedLayoutNewsDetail) hasViews.findViewById(R.id.sendcommendlayout));
        floatLayout = ((FrameLayout) hasViews.findViewById(R.id.floatLayout));
        loadingView = ((LoadingView) hasViews.findViewById(R.id.loadingview));
        View backView = hasViews.findViewById(R.id.ivBack);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    NewsDetailActivity_.this.closePage();
                }
            });
        }
        // Runs last, so every view above is bound.
        afterViews();
    }

    @Override
    public void showContent(final ArticleEntity articleEntity, final String url) {
        // The super call is queued on the main thread, so it runs after this method returns, even
        // when called from the main thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                NewsDetailActivity_.super.showContent(articleEntity, url);
            }
        });
    }

    @Override
    public void updateArticleInfo(final ArticleEntity articleEntity) {
        // Queued on the main thread, as in showContent.
        handler.post(new Runnable() {

            @Override
            public void run() {
                NewsDetailActivity_.super.updateArticleInfo(articleEntity);
            }
        });
    }

    @Override
    public void switchAssociate(final int position) {
        // Queued on the main thread, as in showContent.
        handler.post(new Runnable() {

            @Override
            public void run() {
                NewsDetailActivity_.super.switchAssociate(position);
            }
        });
    }

    @Override
    public void toggleCategoryCollect() {
        // The follow and unfollow requests block, so they run off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    NewsDetailActivity_.super.toggleCategoryCollect();
                } catch (Throwable e) {
                    // Any throwable from the background call is handed to the process-wide default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
