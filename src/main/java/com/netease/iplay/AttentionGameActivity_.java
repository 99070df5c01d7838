/*
 * Subclass of AttentionGameActivity that finds its views, wires the clicks and moves the work onto
 * the right threads. onCreate registers this object with its own OnViewChangedNotifier, so each
 * setContentView call ends in onViewChanged. onViewChanged looks up the views, sets the click
 * listeners and calls setupViews. The load methods are overridden to run on BackgroundExecutor,
 * and the show and error methods to post to a main-looper Handler, each delegating to the
 * superclass. A receiver registered in onCreate and unregistered in onDestroy calls refresh when
 * the attention-changes broadcast arrives.
 */
package com.netease.iplay;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.CardEntity;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttentionGameActivity_
    extends AttentionGameActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; onViewChanged is reached only through its notifyViewChanged
     * calls.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in registerEventReceiver goes to whichever notifier is current,
        // so viewHelper must be swapped in first and the previous one restored afterwards.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        registerEventReceiver(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Calls the overridden setContentView below, which fires onViewChanged and with it
        // setupViews and the first load.
        setContentView(R.layout.act_attention_game);
    }

    private void registerEventReceiver(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // intentFilter is a field initialized when the object is built, before onCreate runs, so
        // it is ready here.
        intentFilter.addAction("com.netease.iplay.EVENT_ATTENTIONCHANGES_CHANGE");
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void setContentView(int layoutResID) {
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
        // On SDK versions below 5 the back key is sent to onBackPressed by hand, and the event
        // still goes on to super.onKeyDown.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        gameListView = ((CardPullToRefreshListView) hasViews.findViewById(R.id.myLv));
        backLayout = ((RelativeLayout) hasViews.findViewById(R.id.rlBack));
        addGameButton = ((TextView) hasViews.findViewById(R.id.tvAddGame));
        aboveView = hasViews.findViewById(R.id.aboveView);
        noCardLayout = ((LinearLayout) hasViews.findViewById(R.id.llnoCard));
        noGameLayout = ((RelativeLayout) hasViews.findViewById(R.id.rlNoGame));
        tryAgainView = hasViews.findViewById(R.id.tryAgainView);
        // findViewById returns null for ids absent from the layout, so listeners are attached only
        // to views that exist, while the fields are assigned either way.
        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AttentionGameActivity_.this.closePage();
                }

            });
        }
        {
            View view = hasViews.findViewById(R.id.ivAddGame);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AttentionGameActivity_.this.openDefaultGameFromIcon();
                    }

                });
            }
        }
        if (addGameButton != null) {
            addGameButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AttentionGameActivity_.this.openDefaultGame();
                }

            });
        }
        // Runs last, after every field is assigned, because setupViews uses gameListView straight
        // away.
        setupViews();
    }

    private final IntentFilter intentFilter = new IntentFilter();
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, and refresh's loadFollowedGames override hands
            // the network call to the background.
            AttentionGameActivity_.this.refresh();
        }

    };

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call made in onCreate.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private Handler mainHandler;
    {
        // Created in an instance initializer, so it exists before onCreate and before any posting
        // method runs.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void showFollowedGames(final List<AttentionEntity> gameList) {
        // Posts instead of calling directly, because loadFollowedGames calls this from a
        // background thread.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                AttentionGameActivity_.super.showFollowedGames(gameList);
            }

        });
    }

    @Override
    public void showCardList(final List<CardEntity> cardList) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                AttentionGameActivity_.super.showCardList(cardList);
            }

        });
    }

    @Override
    public void showError(final ApiResult result) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                AttentionGameActivity_.super.showError(result);
            }

        });
    }

    @Override
    public void loadFollowedGames() {
        // Runs the superclass request off the main thread; its show or error call then posts back
        // through mainHandler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AttentionGameActivity_.super.loadFollowedGames();
                } catch (Throwable e) {
                    // Any Throwable from the background task is passed to the default
                    // uncaught-exception handler, so the failure is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loadCardList() {
        // Same background hand-off for the card request that showFollowedGames starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AttentionGameActivity_.super.loadCardList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
