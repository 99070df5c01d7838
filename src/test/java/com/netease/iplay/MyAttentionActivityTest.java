/*
 * Exercises the attention screen's three tabs of followed topics, games and forums. setUp
 * registers server answers, seeds the forum cache with fids 71 to 73, logs in, and reaches the
 * screen by tapping through the Me tab, so every test starts from the intent the index screen
 * itself starts. Tests reach each tab's page through fragment(), which matches the "position"
 * argument. list() returns null while a page or its view is not made yet, so await conditions
 * check for null first. drag and touch synthesise a long-press-and-move gesture at the middle of
 * rows.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.artilce.ArticleListActivity;
import com.netease.iplay.cache.BbsColumnCache;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.forum.community.map.BbsColumnEntity;
import com.netease.iplay.forum.detail.ForumDetailActivity;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** My attention from the Me tab: followed topics, games and forums. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyAttentionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;
    /**
     * Built in setUp, but topicChangeWhileNoneFollowedReloads replaces it, and fragment() always
     * reads this field.
     */
    private MyAttentionActivity_ attention;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        // Three followed topics with sourceType 1 to 3 and topicId T1 to T3, built by topic().
        server.answer("collectionTopicOrderSource/list", "{\"code\":0,\"info\":[" + topic(1, "T1", "Topic 1") + ","
                + topic(2, "T2", "Topic 2") + "," + topic(3, "T3", "Topic 3") + "]}");
        // Game A is not a mobile game and Game B is, so unfollowing B sends mobile_game_id=4.
        server.answer("user/follow_game HTTP", "{\"code\":0,\"info\":[{\"id\":\"3\",\"name\":\"Game A\",\"is_mobile_game\":false},"
                + "{\"id\":\"4\",\"name\":\"Game B\",\"is_mobile_game\":true}]}");
        // The forums tab reads from BbsColumnCache rather than the server, so the cache is filled
        // with fids 71, 72 and 73 in that order.
        ArrayList<BbsColumnEntity> forums = new ArrayList<BbsColumnEntity>();
        for (int fid = 71; fid <= 73; fid++) {
            BbsColumnEntity forum = new BbsColumnEntity();
            forum.setFid(fid);
            forum.setModelName("Forum " + fid);
            forums.add(forum);
        }
        BbsColumnCache.saveColumns(forums);
        server.answer("collectionTopicOrderSource/delete", "{\"code\":0}");
        server.answer("collectionTopicOrderSource/sort", "{\"code\":0,\"info\":\"\"}");
        // Login comes after the answers and the cache are in place and before any screen is built.
        server.logIn();
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class, new Intent(app, IndexTabActivity_.class)).setup().get();
        index.findViewById(R.id.meRadio).performClick();
        index.findViewById(R.id.myGamesRowBtn).performClick();
        // The attention screen is built from the intent the games row actually started.
        attention = Robolectric.buildActivity(MyAttentionActivity_.class, shadowOf(index).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Three tabs; the followed topics open their articles; in edit mode one is deleted and another dragged to a new place. */
    @Test
    public void followedTopics() throws Exception {
        TabLayout tabs = (TabLayout) attention.findViewById(R.id.tabLayout);
        assertEquals("[精选, 游戏, 社区]", "[" + tabs.getTabAt(0).getText() + ", " + tabs.getTabAt(1).getText() + ", " + tabs.getTabAt(2).getText() + "]");
        ListView topics = list(0, R.id.sort_lv);
        await(() -> topics.getChildCount() == 3);
        assertEquals("Topic 2", text(topics.getChildAt(1), R.id.tv_name));
        // Item 1 is Topic 2, so the article list receives the topic with id "T2".
        topics.performItemClick(topics.getChildAt(1), 1, 0);
        Intent article = shadowOf(attention).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("T2", ((JingXuanEntity) article.getSerializableExtra("JingXuanEntity")).getTopicId());

        TextView edit = (TextView) attention.findViewById(R.id.rightBtn);
        // Entering edit mode turns the button text into "完成" and hides the tabs.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        assertTrue(!tabs.isShown());
        // Deleting row 1 removes Topic 2, and the request path carries its sourceType and topicId
        // as delete/2/T2.
        topics.getChildAt(1).findViewById(R.id.del).performClick();
        await(() -> topics.getChildCount() == 2);
        assertTrue(server.request("collectionTopicOrderSource/delete/2/T2") != null);

        // After the deletion the rows are Topic 1 and Topic 3, and dragging row 0 onto row 1 swaps
        // them. The URL-encoded sort body is decoded before it is checked for "3":1.
        drag(topics, 0, 1);
        await(() -> server.request("collectionTopicOrderSource/sort") != null);
        assertTrue(URLDecoder.decode(server.request("collectionTopicOrderSource/sort"), "UTF-8").contains("\"3\":1"));
        assertEquals("Topic 1", text(topics.getChildAt(1), R.id.tv_name));
        edit.performClick();
        assertTrue(tabs.isShown());
    }

    /** A failed topic list offers a retry, which loads it; an empty one leaves nothing to edit. */
    @Test
    public void topicsFailThenRetry() throws Exception {
        // Waiting for the first load ensures the failure comes from the reload, not from the
        // initial request.
        await(() -> list(0, R.id.sort_lv).getChildCount() == 3);
        // A 500 status with a non-JSON body makes the reload fail.
        server.answer("collectionTopicOrderSource/list", "busy").setResponseCode(500);
        // This broadcast makes the topics page reload.
        app.sendBroadcast(new Intent("com.netease.iplay.EVENT_CATECOLL_CHANGE"));
        View page = fragment(0).getView();
        await(() -> page.findViewById(R.id.loading_view_error).isShown());
        server.answer("collectionTopicOrderSource/list", "{\"code\":0,\"info\":[]}");
        // Tapping the error view retries the load. The empty answer then shows the no-content view
        // and hides the edit button, since nothing is left to edit.
        page.findViewById(R.id.loading_view_error).performClick();
        await(() -> page.findViewById(R.id.loading_view_no_content).isShown());
        assertTrue(!attention.findViewById(R.id.rightBtn).isShown());
    }

    /** A topic change while no topic is followed reloads the list. */
    @Test
    public void topicChangeWhileNoneFollowedReloads() throws Exception {
        await(() -> list(0, R.id.sort_lv).getChildCount() == 3);
        server.answer("collectionTopicOrderSource/list", "{\"code\":0,\"info\":[]}");
        // A fresh screen built with the empty answer starts in the no-content state, which the
        // broadcast below must leave.
        attention = Robolectric.buildActivity(MyAttentionActivity_.class, new Intent(app, MyAttentionActivity_.class)).setup().get();
        await(() -> list(0, R.id.sort_lv) != null && fragment(0).getView().findViewById(R.id.loading_view_no_content).isShown());
        server.answer("collectionTopicOrderSource/list", "{\"code\":0,\"info\":[" + topic(1, "T1", "Topic 1") + "]}");
        app.sendBroadcast(new Intent("com.netease.iplay.EVENT_CATECOLL_CHANGE"));
        await(() -> list(0, R.id.sort_lv).getChildCount() == 1);
    }

    /** The followed games tab; in edit mode a game stays when its unfollow fails and goes when it succeeds; the other opens its detail. */
    @Test
    public void followedGames() throws Exception {
        ((TabLayout) attention.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // the tab loads its list twice as its view is made; each answer brings a new adapter out of
        // edit mode, so edit mode is entered after both have landed
        await(() -> list(1, R.id.listView) != null && list(1, R.id.listView).getChildCount() == 2);
        // Lets pending work run so the second list load has landed before the count is checked
        // again.
        StandIn.settle();
        await(() -> list(1, R.id.listView).getChildCount() == 2);
        ListView games = list(1, R.id.listView);
        attention.findViewById(R.id.rightBtn).performClick();
        // A code of -2 makes the unfollow fail, so the row must stay.
        server.answer("user/follow_game HTTP", "{\"code\":-2}");
        games.getChildAt(1).findViewById(R.id.del).performClick();
        await(() -> server.request("mobile_game_id=4&type=2") != null);
        // Letting queued work finish makes sure a late removal would show in the child count.
        StandIn.settle();
        assertEquals(2, games.getChildCount());
        server.answer("user/follow_game HTTP", "{\"code\":0}");
        games.getChildAt(1).findViewById(R.id.del).performClick();
        await(() -> games.getChildCount() == 1);
        // Both attempts sent the same unfollow request, one failed and one successful.
        assertEquals(2, server.count("mobile_game_id=4&type=2"));
        attention.findViewById(R.id.rightBtn).performClick();
        games.performItemClick(games.getChildAt(0), 0, 0);
        Intent detail = shadowOf(attention).getNextStartedActivity();
        assertEquals(GameDetailActivity2_.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the followed game as an AttentionEntity under "GAME".
        assertEquals("Game A", ((com.netease.iplay.entity.AttentionEntity) detail.getSerializableExtra("GAME")).getName());
    }

    /** The followed forums tab shows sort handles in edit mode; a forum dragged to the end stays there; a tap opens a forum; removed forums leave it empty. */
    @Test
    public void followedForums() throws Exception {
        TabLayout tabs = (TabLayout) attention.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // Page 2's list is awaited while tab 1 is selected, and tab 2 is then shown.
        await(() -> list(2, R.id.listView) != null && list(2, R.id.listView).getChildCount() == 3);
        tabs.getTabAt(2).select();
        ListView forums = list(2, R.id.listView);
        // The cache order 71, 72, 73 puts Forum 72 at row 1.
        assertEquals("Forum 72", text(forums.getChildAt(1), R.id.title));
        attention.findViewById(R.id.rightBtn).performClick();
        await(() -> forums.getChildAt(0).findViewById(R.id.sort).isShown());
        // Moving row 0 to row 2 turns the cache order into 72, 73, 71, so fid 71 ends up at index
        // 2. Row 0 is then 72, which the tap below passes as the string "72".
        drag(forums, 0, 2);
        assertEquals(71, BbsColumnCache.getColumns(app).get(2).getFid());
        attention.findViewById(R.id.rightBtn).performClick();
        forums.performItemClick(forums.getChildAt(0), 0, 0);
        Intent forum = shadowOf(attention).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals("72", forum.getStringExtra("forum_fid"));

        // forums unfollowed on the forum's page leave the tab empty
        for (int fid = 71; fid <= 73; fid++) {
            // Removing every cached fid and posting the change event makes the tab reload from an
            // empty cache.
            BbsColumnCache.removeFid("" + fid);
        }
        EventBus.getDefault().post("com.netease.iplay.EVENT_ATTENTION_BBS_CHANGE");
        await(() -> fragment(2).getView().findViewById(R.id.loading_view_no_content).isShown());
    }

    /**
     * Finds the page whose "position" argument matches, or returns null. Every fragment in the
     * manager must carry arguments, or the lookup throws.
     */
    private Fragment fragment(int position) {
        for (Fragment page : attention.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("position") == position) {
                return page;
            }
        }
        return null;
    }

    /**
     * Returns null until both the page and its view exist, which lets await conditions poll it
     * safely.
     */
    private ListView list(int position, int id) {
        Fragment page = fragment(position);
        return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(id);
    }

    /** A long press on row from, moved onto row to, then let go. */
    private static void drag(ListView list, int from, int to) {
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(from));
        // The long click is fired by calling the listener directly, between the down and the move,
        // rather than by waiting out a press.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(from), from, 0);
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(to));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(to));
    }

    private static void touch(ListView list, int action, View row) {
        long now = SystemClock.uptimeMillis();
        // The event lands at the list's horizontal centre and the row's vertical middle; a row
        // spanning 100 to 160 gives y = 130.
        MotionEvent event = MotionEvent.obtain(now, now, action, list.getWidth() / 2, (row.getTop() + row.getBottom()) / 2, 0);
        list.dispatchTouchEvent(event);
        // The event is recycled only after the synchronous dispatch has returned.
        event.recycle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The numeric id is the topicId without its first letter, so ("T2", 2) gives
     * {"id":2,"sourceType":2,"topicId":"T2",...}.
     */
    private static String topic(int sourceType, String id, String name) {
        return "{\"id\":" + id.substring(1) + ",\"sourceType\":" + sourceType + ",\"topicId\":\"" + id + "\",\"topicName\":\"" + name + "\"}";
    }
}
