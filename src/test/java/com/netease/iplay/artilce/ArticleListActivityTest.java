/*
 * Tests the article list for a topic, built from a JingXuanEntity extra against canned list
 * answers. The first test checks the header row, an article without images, the newest-doc cache,
 * following the topic from the header, and opening an article. The second test checks that a full
 * page of 20 asks for the next page at offset 20, and that a failed answer shows the error view.
 * The open helper rebuilds the screen and list fields, so every call replaces the previous
 * activity.
 */
package com.netease.iplay.artilce;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.StandIn;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.jingxuan.JingXuanCache;
import com.netease.iplay.jingxuan.JingxuanCollectStore;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.news.NewsDetailActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {
    private StandIn server;
    /**
     * Reassigned by open, so after a second open these fields refer to the newest screen only.
     */
    private ArticleListActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new StandIn();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A topic's articles, one without a picture, the newest kept for update counts; follow from the header; an article opens. */
    @Test
    public void listFollowAndOpenArticle() throws Exception {
        // The second article has an empty imgsrc array, covering a row with no picture.
        server.answer("article/list/J3a/0/20", "{\"code\":0,\"info\":[" + article("D5", "Boss guide") + ","
                + "{\"docid\":\"D6\",\"title\":\"Loot table\",\"imgsrc\":[]}]}");
        open("J3a");
        // Four children: the header at index 0, the two articles at 1 and 2, and one more row
        // after them.
        await(() -> list.getChildCount() == 4);
        // The header shows the topic name "Raids" set by topic().
        assertEquals("Raids", text(list.getChildAt(0).findViewById(R.id.header_title)));
        assertEquals("Boss guide", text(list.getChildAt(1).findViewById(R.id.tvTitle)));
        assertEquals("Loot table", text(list.getChildAt(2).findViewById(R.id.tvTitle)));
        // D5 is the first article returned, and it is recorded as the topic's newest document.
        assertEquals("D5", JingXuanCache.getNewestDoc("J3a"));

        // Clicking follow in the header row flips its label, stores the topic as collected,
        // updates the footView's follow control to match, and sends a broadcast with the change
        // action.
        list.getChildAt(0).findViewById(R.id.cb_collect).performClick();
        await(() -> screen.getString(R.string.collect_button_collected).equals(text(list.getChildAt(0).findViewById(R.id.cb_collect))));
        assertTrue(JingxuanCollectStore.isCollected(topic("J3a")));
        assertEquals(screen.getString(R.string.collect_button_collected), text(screen.findViewById(R.id.footView).findViewById(R.id.cb_collect)));
        assertEquals("com.netease.iplay.EVENT_CATECOLL_CHANGE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // Child 2 is the D6 article, so its docid is what reaches the detail screen as DOC_ID.
        list.getChildAt(2).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("D6", next.getStringExtra("DOC_ID"));
    }

    /** A full page asks for the next from its end; a failed answer on an empty list shows the retry view. */
    @Test
    public void pagesAndFailure() throws Exception {
        StringBuilder page = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            page.append(i == 0 ? "" : ",").append(article("P" + i, "Article " + i));
        }
        // Offsets in the path are start/count: a full first page of 20 leads to a request at
        // 20/20, which gets one more article.
        server.answer("article/list/J3b/0/20", "{\"code\":0,\"info\":[" + page + "]}");
        server.answer("article/list/J3b/20/20", "{\"code\":0,\"info\":[" + article("P20", "Article 20") + "]}");
        open("J3b");
        // 20 articles plus the two extra rows give 22 items; the adapter may still be null before
        // the first answer arrives.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 22);
        list.smoothScrollToPosition(21);
        // Scrolling to the last position triggers the next-page request, and its one article
        // brings the count to 23.
        await(() -> list.getAdapter().getItemCount() == 23);

        // Code -1 with a string info is a failed answer while the list is still empty.
        server.answer("article/list/J3c/0/20", "{\"code\":-1,\"info\":\"busy\"}");
        open("J3c");
        // The null check comes first because the error view may not be in the hierarchy yet.
        await(() -> screen.findViewById(R.id.loading_view_error) != null && screen.findViewById(R.id.loading_view_error).isShown());
        assertNotNull(server.request("J3c/0/20"));
    }

    private void open(String topicId) {
        // The topic entity travels in the "JingXuanEntity" extra, and setup() runs the activity
        // through to resume.
        screen = Robolectric.buildActivity(ArticleListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class)
                .putExtra("JingXuanEntity", topic(topicId))).setup().get();
        // The RecyclerView is the refreshable view inside the pull-to-refresh wrapper.
        list = (RecyclerView) ((PullToRefreshBase<?>) screen.findViewById(R.id.refreshView)).getRefreshableView();
    }

    private static JingXuanEntity topic(String id) {
        JingXuanEntity topic = new JingXuanEntity();
        topic.setTopicId(id);
        topic.setTopicName("Raids");
        return topic;
    }

    private static String article(String docid, String title) {
        // Builds one article object with a single image URL made from the docid.
        return "{\"docid\":\"" + docid + "\",\"title\":\"" + title + "\",\"imgsrc\":[\"http://img.example/" + docid + ".jpg\"]}";
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
