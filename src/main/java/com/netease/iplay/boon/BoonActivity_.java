/*
 * Binds the parent's view fields once the layout is set, and then calls afterViews. In onCreate, a
 * private notifier is swapped in so this activity is registered on it, then the previous one is
 * restored. setContentView then triggers onViewChanged through the overrides below. loadCards is
 * moved onto a background executor and showCards onto the main thread. So the parent's blocking
 * request runs off the UI thread, and its list updates run on it.
 */
package com.netease.iplay.boon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.CardEntity;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BoonActivity_
        extends BoonActivity
        implements HasViews, OnViewChangedListener
{


    /**
     * Owned by this activity; each setContentView override reports to it after the content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever
     * thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaced, which is restored right after
        // super.onCreate so the swap stays local to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registers this activity as a listener on the notifier that is current at this point,
        // which is this activity's own after the swap above. Moving this call before the swap
        // would register it on the wrong notifier.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the setContentView override, which fires onViewChanged; that binds the
        // views and then calls afterViews.
        setContentView(R.layout.activity_boon);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView variant notifies after the content is set, so onViewChanged can
        // find the views. A second setContentView call would bind the fields and run afterViews
        // again.
        super.setContentView(layoutResID);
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
        // On SDK levels below 5, the first back press (repeat count 0) is routed to onBackPressed.
        // Default key handling still runs afterwards.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout. afterViews uses all four of
        // these fields without a null check, so the layout must contain each of them.
        exchangeButton = ((TextView) hasViews.findViewById(R.id.ExchangeBoon));
        titleView = ((TextView) hasViews.findViewById(R.id.titleText));
        listView = ((CardPullToRefreshListView) hasViews.findViewById(R.id.myPullToRefreshListView));
        loadingView = ((LoadingView) hasViews.findViewById(R.id.loadingview));
        {
            View view = hasViews.findViewById(R.id.closeBtn);
            // Click listeners are attached only to views present in the layout; a missing id is
            // skipped.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BoonActivity_.this.goBack();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.cardList);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BoonActivity_.this.openExchangeRecord();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.cardBox);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BoonActivity_.this.openMineBoon();
                    }

                });
            }
        }
        // Must come after all fields are bound, since afterViews uses every one of them.
        afterViews();
    }

    @Override
    public void showCards(final List<CardEntity> cards) {
        // Returns at once. The parent's showCards runs later on the main thread with the same list
        // reference.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BoonActivity_.super.showCards(cards);
            }

        });
    }

    @Override
    public void loadCards(final int page) {
        // The caller returns immediately, and the parent's blocking request runs on an executor
        // thread. Each call queues a separate task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The parent's success path calls showCards, which dispatches to the override
                    // above, so the list update is posted back to the main thread.
                    BoonActivity_.super.loadCards(page);
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler, so it is
                    // treated as uncaught instead of disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
