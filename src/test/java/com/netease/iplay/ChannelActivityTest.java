/*
 * Checks the column editor opened from the news tab: a column added to or removed from the user's
 * grid is saved in ColumnCache and shown as a news tab, while a non-editable column stays. setUp
 * empties the column_entity table, answers the column list with three columns (Head fixed, Games
 * editable, both added; More not added) and waits for the news fragment's two tabs. tearDown
 * clears the table again so saved columns do not carry into the next test.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.netease.iplay.cache2.ColumnCache;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.ColumnEntity;
import com.netease.iplay.news.main.NewsFragment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {
    private StandIn server;
    private IndexTabActivity_ index;
    private View news;
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        // Clears stored columns first so the answered list, not earlier saved state, decides the
        // tabs.
        AppSettings.getDatabase().getWritableDatabase().delete("column_entity", null, null);
        server = new StandIn();
        server.answer("/news/topicCategory/list", "[{'id':'c1','name':'Head','canEdit':false,'added':true},"
                + "{'id':'c2','name':'Games','canEdit':true,'added':true},{'id':'c3','name':'More','canEdit':true,'added':false}]");
        server.answer("/user/article/list/", "{'code':0,'info':[]}");
        index = Robolectric.buildActivity(IndexTabActivity_.class, new Intent(RuntimeEnvironment.getApplication(), IndexTabActivity_.class)).setup().get();
        for (Fragment fragment : index.getSupportFragmentManager().getFragments()) {
            // Keeps the view of the NewsFragment among the index fragments; any other fragment
            // leaves news unchanged.
            news = fragment instanceof NewsFragment ? fragment.getView() : news;
        }
        await(() -> ((TabLayout) news.findViewById(R.id.tabLayout)).getTabCount() == 2);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppSettings.getDatabase().getWritableDatabase().delete("column_entity", null, null);
    }

    /** The column screen, opened from the news tab's column button. */
    private ChannelActivity_ open() throws Exception {
        news.findViewById(R.id.ivColumn).performClick();
        opened = shadowOf(index).getNextStartedActivity();
        ChannelActivity_ channels = Robolectric.buildActivity(ChannelActivity_.class, opened).setup().get();
        // The user grid is ready once it holds the two added columns.
        await(() -> ((GridView) channels.findViewById(R.id.userGridView)).getChildCount() == 2);
        return channels;
    }

    private static void tap(ChannelActivity_ channels, int grid, int position) {
        GridView view = (GridView) channels.findViewById(grid);
        view.performItemClick(view.getChildAt(position), position, 0);
        // Runs the main looper 500 ms ahead so work posted after the click finishes before the
        // test checks the grids.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static String names(List<ColumnEntity> columns) {
        StringBuilder names = new StringBuilder();
        for (ColumnEntity column : columns) {
            names.append(column.getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void anAddedAndARemovedColumnAreSavedAndTheNewsTabShowsThem() throws Exception {
        ChannelActivity_ channels = open();
        // Adds More from the other grid, then removes Games from the user grid, so the user grid
        // still holds two columns.
        tap(channels, R.id.otherGridView, 0);
        tap(channels, R.id.userGridView, 1);
        assertEquals(2, ((GridView) channels.findViewById(R.id.userGridView)).getAdapter().getCount());
        channels.findViewById(R.id.closeBtn).performClick();
        assertTrue(channels.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
        // Head stays added with More; Games moves to the not-added list.
        assertEquals("Head More", names(ColumnCache.findAdded()));
        assertEquals("Games", names(ColumnCache.findNotAdded()));
        // Handing RESULT_OK back to the index makes the news tabs show the saved columns, so tab 1
        // becomes More.
        shadowOf(index).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals("More", ((TabLayout) news.findViewById(R.id.tabLayout)).getTabAt(1).getText());
    }

    @Test
    public void aFixedColumnStaysAndClosingUnchangedSavesNothing() throws Exception {
        ChannelActivity_ channels = open();
        GridView user = (GridView) channels.findViewById(R.id.userGridView);
        // Head is not editable, so tapping it leaves both columns in the user grid.
        tap(channels, R.id.userGridView, 0);
        assertEquals(2, user.getAdapter().getCount());
        channels.findViewById(R.id.closeBtn).performClick();
        // Closing with no change ends with RESULT_CANCELED and leaves the saved columns as loaded.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(channels).getResultCode());
        assertEquals("Head Games", names(ColumnCache.findAdded()));
    }
}
