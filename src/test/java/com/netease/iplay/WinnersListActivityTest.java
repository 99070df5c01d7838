/*
 * Tests the winners grid screen against canned server answers for term 21. The first test loads a
 * 40-winner first page, checks the two-column layout and two cells, then scrolls to the end and
 * drags upward to load the one-winner second page. The second test answers the first page with a
 * non-zero code and checks that the loading view is hidden.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WinnersListActivityTest {
    /**
     * Recreated for every test in setUp and stopped in tearDown, so answers registered in one test
     * do not carry into the next.
     */
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = new StandIn();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A term's winners in a grid, the next page when pulled up at the end. */
    @Test
    public void winnersPageByPage() throws Exception {
        StringBuilder winners = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            // Builds a comma-separated run of 40 winner objects, with no comma before the first:
            // i=1 gives {"nickname":"Player 1","win_seq":1}, and i=2 gives an empty nickname, so
            // the second cell must still show its sequence number "2".
            winners.append(i == 1 ? "" : ",").append("{\"nickname\":\"").append(i == 2 ? "" : "Player " + i).append("\",\"win_seq\":").append(i).append('}');
        }
        // The first page holds exactly 40 items; the page=2 answer below adds one more, so a count
        // of 41 proves the second page was appended and did not replace the first.
        server.answer("term_id=21&page=1", "{\"code\":0,\"info\":{\"items\":[" + winners + "]}}");
        server.answer("term_id=21&page=2", "{\"code\":0,\"info\":{\"items\":[{\"nickname\":\"Player 41\",\"win_seq\":41}]}}");
        WinnersListActivity_ screen = Robolectric.buildActivity(WinnersListActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), WinnersListActivity_.class).putExtra("TERM_ID", "21")).setup().get();
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) screen.findViewById(R.id.pullToRefreshGrid);
        GridView grid = (GridView) pull.getRefreshableView();
        // Waits for both the adapter count and at least two laid-out children, because the
        // assertions below read cells 0 and 1 by child index.
        await(() -> grid.getCount() == 40 && grid.getChildCount() > 1);
        assertEquals(2, grid.getNumColumns());
        assertEquals("Player 1", ((TextView) grid.getChildAt(0).findViewById(R.id.nameText)).getText().toString());
        assertEquals("2", ((TextView) grid.getChildAt(1).findViewById(R.id.serialText)).getText().toString());

        // Jumps to the last item (position 39), then scrolls past it until the last child's bottom
        // sits inside the grid, so the pull-up gesture below starts from the very end of the list.
        grid.setSelection(39);
        await(() -> grid.getLastVisiblePosition() == 39);
        grid.scrollListBy(1000);
        await(() -> grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight());
        // Simulates an upward drag: a press at y=400, 29 moves from 390 down to 110 in steps of
        // 10, and a release at 100, all at x=100.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 390; y > 100; y -= 10) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        // The pull-up has asked for page 2, whose single winner brings the count from 40 to 41.
        await(() -> grid.getCount() == 41);
        assertEquals(View.GONE, screen.findViewById(R.id.aboveView).getVisibility());
    }

    /** A failed first page takes the loading view down. */
    @Test
    public void aFailedPageHidesTheLoadingView() throws Exception {
        // Code 700 with a null info marks the first page as failed.
        server.answer("term_id=21&page=1", "{\"code\":700,\"info\":null}");
        WinnersListActivity_ screen = Robolectric.buildActivity(WinnersListActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), WinnersListActivity_.class).putExtra("TERM_ID", "21")).setup().get();
        // Waits until the request was actually sent before checking the loading view, so the check
        // cannot pass before any answer arrived.
        await(() -> server.request("term_id=21&page=1") != null);
        await(() -> screen.findViewById(R.id.aboveView).getVisibility() == View.GONE);
    }
}
