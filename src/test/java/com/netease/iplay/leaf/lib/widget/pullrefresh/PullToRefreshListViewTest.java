/*
 * Exercises PullToRefreshListView under Robolectric. An anonymous subclass gives it a PlainLayout
 * header and footer, an ArrayAdapter fills the list, and the view is shown in an activity before
 * any refresh starts. The test then starts a pull-down refresh from code and sends idle scroll
 * states at the end of the list. After each step it checks the header or footer state, and at the
 * end it checks the order in which the listener's two callbacks fired.
 */
package com.netease.iplay.leaf.lib.widget.pullrefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Space;

import com.netease.iplay.leaf.lib.widget.pullrefresh.ILoadingLayout.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    @Test
    public void pullDownRefreshesAndTheEndLoadsMoreUntilThereIsNoMore() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<String>();
        // Header and footer are both PlainLayout, so their content size is the fixed 60 given
        // below and not whatever a default layout would measure.
        PullToRefreshListView view = new PullToRefreshListView(context) {
            @Override
            protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
                return new PlainLayout(context);
            }

            @Override
            protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
                return new PlainLayout(context);
            }
        };
        // Turns on the end-of-list loading that the second half of the test relies on for a footer
        // state.
        view.setScrollLoadEnabled(true);
        view.getRefreshableView().setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        // The view is attached and the main looper idled before any refresh is started. The
        // listener is set only after this, so calls records only callbacks caused by the test's
        // own steps.
        Robolectric.setupActivity(Activity.class).setContentView(view);
        ShadowLooper.idleMainLooper();
        view.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("refresh");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("more");
            }
        });

        // Starts the header refresh from code. Idling the main looper for one second lets queued
        // work run before the header state is read.
        view.doPullRefreshing(false, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(State.REFRESHING, view.getHeaderLoadingLayout().getState());
        // Completing the pull-down refresh must bring the header back to RESET.
        view.onPullDownRefreshComplete();
        assertEquals(State.RESET, view.getHeaderLoadingLayout().getState());

        // At rest at the end of the list: loads more, unless told there is no more data.
        view.setHasMoreData(false);
        // Calls the scroll callback directly with an idle state, as the list would when it comes
        // to rest at its end. With hasMoreData false, the footer shows NO_MORE_DATA instead of
        // loading.
        view.onScrollStateChanged(view.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(State.NO_MORE_DATA, view.getFooterLoadingLayout().getState());
        view.setHasMoreData(true);
        // The same idle call with hasMoreData true starts the footer refresh. This is the only
        // point where onPullUpToRefresh can add "more".
        view.onScrollStateChanged(view.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(State.REFRESHING, view.getFooterLoadingLayout().getState());
        view.onPullUpRefreshComplete();
        assertEquals(State.RESET, view.getFooterLoadingLayout().getState());

        // Exactly one refresh and one load-more callback in that order, which shows the
        // NO_MORE_DATA step called nothing.
        assertEquals("[refresh, more]", calls.toString());
    }

    /**
     * Minimal LoadingLayout whose loading view is an empty Space and whose getContentSize always
     * returns 60.
     */
    private static class PlainLayout extends LoadingLayout {
        PlainLayout(Context context) {
            super(context);
        }

        @Override
        protected View createLoadingView(Context context, AttributeSet attrs) {
            return new Space(context);
        }

        @Override
        public int getContentSize() {
            return 60;
        }
    }
}
