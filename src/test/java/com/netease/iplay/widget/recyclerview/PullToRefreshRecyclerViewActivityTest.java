/*
 * Runs the PullToRefreshRecyclerViewActivity demo under Robolectric. After setup and an idle
 * looper, row A is clicked, the list is scrolled to its end to load more, and a pull-down refresh
 * is started from code. The adapter's data size is checked after each step, waiting with await.
 */
package com.netease.iplay.widget.recyclerview;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshRecyclerViewActivityTest {

    /** A tapped row is toasted; scrolling to the end appends the 14 rows again; pulling down resets them. */
    @Test
    public void loadMoreAndRefresh() throws Exception {
        PullToRefreshRecyclerViewActivity demo = Robolectric.buildActivity(PullToRefreshRecyclerViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PullToRefreshRecyclerViewActivity.class)).setup().get();
        HeaderFooterRecyclerView list = demo.recyclerView;
        ShadowLooper.idleMainLooper();
        // Child 1 holds the first data row, A, whose click shows its text in a toast.
        View row = list.getChildAt(1);
        assertEquals("A", ((TextView) row).getText().toString());
        row.performClick();
        assertEquals("A", ShadowToast.getTextOfLatestToast());

        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        HeaderFooterAdapter<?, ?> adapter = (HeaderFooterAdapter<?, ?>) list.getAdapter();
        // Loading more appends the 14 rows again, giving 14 + 14 = 28. The refresh then brings the
        // data back to 14.
        await(() -> adapter.getData().size() == 28);

        demo.refreshView.doPullRefreshing(false, 0);
        await(() -> adapter.getData().size() == 14);
    }
}
