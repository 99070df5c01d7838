/*
 * Tests the article search screen, SearchNewsActivity_, against a StandIn server set up with hot
 * words and paged results for several keywords. open() starts the screen with or without a
 * key_word extra, and list() digs the RecyclerView out of the pull-to-refresh wrapper. The first
 * test searches at once from the extra, scrolls to load the second page and opens the last result.
 * The second test checks that six hot words are shown and searched, that a repeated keyword is
 * kept in the history once, and that an error answer shows a toast. setUp clears type-3 history so
 * the count check starts from empty.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.iplay.cache2.SearchCache;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchNewsActivityTest {
    private StandIn server;

    /** A page of results: count items from the one numbered first. */
    private static String items(int first, int count) {
        StringBuilder page = new StringBuilder("{'code':0,'info':[");
        for (int i = first; i < first + count; i++) {
            page.append(i == first ? "" : ",").append("{'docid':'S").append(i).append("','title':'Found ").append(i).append("'}");
        }
        return page.append("]}").toString();
    }

    @Before
    public void setUp() throws Exception {
        SearchCache.deleteByType("3");
        server = new StandIn();
        // Seven hot words with priorities from 1 to 9; only six are shown, "top" first, so "low"
        // is the one left out.
        server.answer("config_search/list", "{'code':0,'info':[{'keyword':'low','priority':1},{'keyword':'w2','priority':2},{'keyword':'w3','priority':3},"
                + "{'keyword':'w4','priority':4},{'keyword':'w5','priority':5},{'keyword':'w6','priority':6},{'keyword':'top','priority':9}]}");
        // The first page is full at 20 items and the page from offset 20 holds 2, so the list
        // reaches 22 items once the next page is loaded.
        server.answer("/search/api3/kw2/0/20", items(0, 20));
        server.answer("/search/api3/kw2/20/20", items(20, 2));
        server.answer("/search/api3/top/0/20", items(0, 3));
        server.answer("/search/api3/none/0/20", "{'code':0,'info':[]}");
        server.answer("/search/api3/bad/0/20", "{'code':-2,'msg':'busy'}");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static SearchNewsActivity_ open(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchNewsActivity_.class);
        // Without the extra the screen opens on its hot words instead of searching.
        return Robolectric.buildActivity(SearchNewsActivity_.class, keyword == null ? intent : intent.putExtra("key_word", keyword)).setup().get();
    }

    private static RecyclerView list(SearchNewsActivity_ search) {
        return (RecyclerView) ((PullToRefreshBase<?>) search.findViewById(R.id.listView)).getRefreshableView();
    }

    @Test
    public void anArticlesKeywordSearchesAtOnceLoadsTheNextPageAndOpensAResult() throws Exception {
        SearchNewsActivity_ search = open("kw2");
        RecyclerView list = list(search);
        await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Found 0", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle)).getText().toString());
        // Scrolling to the last loaded item is what asks for the page at offset 20.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> server.request("/kw2/20/20") != null && list.getAdapter().getItemCount() >= 22);
        // Item 21 must be scrolled into view and laid out by idling the looper before it has a
        // view holder to click.
        list.scrollToPosition(21);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(21).itemView.performClick();
        // Item 21 is S21 from the second page, so the click uses the appended data.
        assertEquals("S21", shadowOf(search).getNextStartedActivity().getStringExtra("DOC_ID"));
    }

    @Test
    public void theSixTopHotWordsSearchAndTypedWordsAreKeptInTheHistoryOnce() throws Exception {
        SearchNewsActivity_ search = open(null);
        ViewGroup tags = (ViewGroup) search.findViewById(R.id.tag_cloud_view);
        await(() -> tags.getChildCount() == 6);
        assertEquals(6, tags.getChildCount());
        assertEquals("top", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        await(() -> list(search).findViewHolderForAdapterPosition(2) != null);
        assertEquals("top", ((EditText) search.findViewById(R.id.editTextKey)).getText().toString());
        assertEquals("Found 2", ((TextView) list(search).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvTitle)).getText().toString());

        EditText box = (EditText) search.findViewById(R.id.editTextKey);
        box.setText("none");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Sending the same keyword twice must still leave a single history entry.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> search.findViewById(R.id.loading_view_no_content).isShown());
        assertTrue(search.findViewById(R.id.loading_view_no_content).isShown());
        // A keyword is stored under type "3" even when its search finds nothing.
        assertTrue(SearchCache.exists("none", "3"));
        assertEquals(1, SearchCache.findRecent("3").size());

        // The toast is reset first, so an earlier toast cannot satisfy the wait for the error
        // answer's toast.
        ShadowToast.reset();
        box.setText("bad");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> server.request("/api3/bad/") != null && ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getLatestToast());
    }
}
