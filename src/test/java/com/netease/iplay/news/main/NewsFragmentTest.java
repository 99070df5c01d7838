/*
 * Drives the news tab of IndexTabActivity_ under Robolectric. StandIn answers the column list and
 * each column's article pages. The tab shows one TabLayout tab and one ViewPager page for each
 * added column, and each page holds a pull-to-refresh RecyclerView. Helpers find the news
 * fragment, reach a column's list, read an item's title and build drag gestures. The column_entity
 * table is emptied before and after each test, so columns saved by one test cannot fill the tabs
 * or stop the server request in another.
 */
package com.netease.iplay.news.main;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.ChannelActivity_;
import com.netease.iplay.IndexTabActivity_;
import com.netease.iplay.R;
import com.netease.iplay.SearchNewsActivity_;
import com.netease.iplay.StandIn;
import com.netease.iplay.cache2.ColumnCache;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.ColumnEntity;
import com.netease.iplay.leaf.lib.widget.pullrefresh.ILoadingLayout;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.news.NewsDetailActivity_;
import com.netease.iplay.widget.recyclerview.CompositeRecyclerView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    /**
     * Three columns. c3 has added false, so only Head and Games become tabs, while More is kept as
     * a not-added column that the last test adds.
     */
    private static final String COLUMNS = "[{\"id\":\"c1\",\"name\":\"Head\",\"canEdit\":false,\"added\":true},"
            + "{\"id\":\"c2\",\"name\":\"Games\",\"canEdit\":true,\"added\":true},{\"id\":\"c3\",\"name\":\"More\",\"canEdit\":true,\"added\":false}]";
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = new StandIn();
        // the app's database outlives a test
        AppSettings.getDatabase().getWritableDatabase().delete("column_entity", null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppSettings.getDatabase().getWritableDatabase().delete("column_entity", null, null);
    }

    /** A page of the news list: count items from the one numbered first. */
    private static String items(int first, int count) {
        StringBuilder page = new StringBuilder("{\"code\":0,\"info\":[");
        for (int i = first; i < first + count; i++) {
            page.append(i == first ? "" : ",").append("{\"docid\":\"D").append(i).append("\",\"title\":\"News ").append(i)
                    .append("\",\"replyCount\":").append(i).append('}');
        }
        return page.append("]}").toString();
    }

    /** The news tab of the main screen, opened as StartActivity opens it. */
    private static View newsTab(IndexTabActivity_ index) {
        for (Fragment fragment : index.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no news tab");
    }

    private static IndexTabActivity_ start() {
        return Robolectric.buildActivity(IndexTabActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexTabActivity_.class)).setup().get();
    }

    /**
     * The ViewPager child at index column, unwrapped to the RecyclerView inside its refreshView.
     * Only pages the pager has already created as children can be reached this way.
     */
    private static RecyclerView list(View news, int column) {
        View page = ((ViewPager) news.findViewById(R.id.viewPager)).getChildAt(column);
        return (RecyclerView) ((PullToRefreshBase<?>) page.findViewById(R.id.refreshView)).getRefreshableView();
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** A finger dragged from fromY to toY over view. */
    private static void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void theColumnsComeFromTheServerAndEachListRefreshesLoadsMoreAndOpensAnItem() throws Exception {
        server.answer("/news/topicCategory/list", COLUMNS);
        // The first page asks for 20 items from offset 0 and the second for 20 from offset 20. The
        // second answer holds only 2 items, so the list ends at 22. The c2 answer carries code 1,
        // which must leave that column's page on its error view.
        server.answer("/user/article/list/0/20?topicIds=c1", items(0, 20));
        server.answer("/user/article/list/20/20?topicIds=c1", items(20, 2));
        server.answer("topicIds=c2", "{\"code\":1}");
        IndexTabActivity_ index = start();
        View news = newsTab(index);
        TabLayout tabs = (TabLayout) news.findViewById(R.id.tabLayout);
        // Only the two added columns become tabs. The wait covers the column request, which
        // answers later.
        await(() -> tabs.getTabCount() == 2);
        assertEquals("Head", tabs.getTabAt(0).getText());
        assertEquals("Games", tabs.getTabAt(1).getText());
        RecyclerView list = list(news, 0);
        await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("News 0", title(list, 0));
        await(() -> ((ViewPager) news.findViewById(R.id.viewPager)).getChildAt(1).findViewById(R.id.loading_view_error).isShown());

        // The first refreshView found under the pager, which the following checks treat as the
        // Head column's.
        PullToRefreshBase<?> refresh = (PullToRefreshBase<?>) news.findViewById(R.id.viewPager).findViewById(R.id.refreshView);
        // An 890-pixel pull from near the top starts a refresh. It passes once the first page has
        // been asked for a second time and the header is back at RESET.
        drag(refresh, 10, 900);
        await(() -> server.count("/list/0/20?topicIds=c1") == 2 && refresh.getHeaderLoadingLayout().getState() == ILoadingLayout.State.RESET);

        // Reaching the last item loads more from offset 20. The two new items bring the count to
        // at least 22.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> server.count("/list/20/20?topicIds=c1") == 1 && list.getAdapter().getItemCount() >= 22);
        list.scrollToPosition(21);
        ShadowLooper.idleMainLooper();
        assertEquals("News 21", title(list, 21));

        // Clicking item 21 must open NewsDetailActivity_ with its docid, D21.
        list.findViewHolderForAdapterPosition(21).itemView.performClick();
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(NewsDetailActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals("D21", open.getStringExtra("DOC_ID"));
    }

    @Test
    public void aFailedColumnListLeavesTheTabEmptyAndFilledColumnsAreNotAskedForAgain() throws Exception {
        // A non-HTML-free, non-JSON answer. After StandIn.settle, the list has been asked for
        // once, there is no tab, and ColumnCache holds nothing.
        server.answer("/news/topicCategory/list", "<html>busy</html>");
        TabLayout empty = (TabLayout) newsTab(start()).findViewById(R.id.tabLayout);
        StandIn.settle();
        assertEquals(1, server.count("/news/topicCategory/list"));
        assertEquals(0, empty.getTabCount());
        assertTrue(ColumnCache.findAdded().isEmpty());

        server.answer("/news/topicCategory/list", COLUMNS);
        // With a good answer the columns are saved, More as not added. A third start builds its
        // two tabs from the saved columns without a new request, so the count stays at 2.
        TabLayout tabs = (TabLayout) newsTab(start()).findViewById(R.id.tabLayout);
        await(() -> tabs.getTabCount() == 2);
        assertEquals("More", ColumnCache.findNotAdded().get(0).getName());
        TabLayout again = (TabLayout) newsTab(start()).findViewById(R.id.tabLayout);
        assertEquals(2, again.getTabCount());
        assertEquals(2, server.count("/news/topicCategory/list"));
    }

    @Test
    public void aDoubleTapOnTheTabReloadsTheTopAndTheTopBarOpensSearchAndColumns() throws Exception {
        server.answer("/news/topicCategory/list", COLUMNS);
        server.answer("topicIds=c1", items(0, 3));
        IndexTabActivity_ index = start();
        View news = newsTab(index);
        TabLayout tabs = (TabLayout) news.findViewById(R.id.tabLayout);
        // the list is shown and its load from the server has ended (a cached first page is followed by one)
        await(() -> tabs.getTabCount() == 2 && list(news, 0).findViewHolderForAdapterPosition(0) != null
                && server.count("topicIds=c1") == 1 && !((CompositeRecyclerView) ((ViewPager) news.findViewById(R.id.viewPager)).getChildAt(0)).isLoading());
        // Two clicks on the already selected news radio button count as a double tap and ask for
        // c1's first page again.
        index.findViewById(R.id.newsRadio).performClick();
        index.findViewById(R.id.newsRadio).performClick();
        await(() -> server.count("topicIds=c1") == 2);

        // The search icon opens SearchNewsActivity_, and the column icon opens ChannelActivity_.
        news.findViewById(R.id.ivSearch).performClick();
        assertEquals(SearchNewsActivity_.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        news.findViewById(R.id.ivColumn).performClick();
        Intent channels = shadowOf(index).getNextStartedActivity();
        assertEquals(ChannelActivity_.class.getName(), channels.getComponent().getClassName());
        // the column screen saves the user's columns and answers RESULT_OK
        List<ColumnEntity> added = ColumnCache.findAdded();
        added.addAll(ColumnCache.findNotAdded());
        ColumnCache.updateOrder(added, null);
        shadowOf(index).receiveResult(channels, Activity.RESULT_OK, null);
        assertEquals("More", ((TabLayout) news.findViewById(R.id.tabLayout)).getTabAt(2).getText());
    }
}
