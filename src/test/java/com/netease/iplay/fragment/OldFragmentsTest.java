/*
 * Adds one fragment at a time to a bare FragmentActivity through host, then checks what the
 * fragment lists and which screens it starts. host builds a new activity on every call and stores
 * it in the host field. So getNextStartedActivity after a click reads the activity holding the
 * most recently hosted fragment. A login server is made for each test, but only followedGames logs
 * in. Answers are scripted before host is called, because host runs the main looper right after
 * adding the fragment.
 */
package com.netease.iplay.fragment;

import static com.netease.iplay.StandIn.await;
import static com.netease.iplay.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.ForumWebviewActivity_;
import com.netease.iplay.LoginServer;
import com.netease.iplay.R;
import com.netease.iplay.boon.CardActivity_;
import com.netease.iplay.boon.MyBoonExchangeRecordActivity_;
import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.FavoriteForumEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/** Old fragments nothing hosts, each in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OldFragmentsTest {
    /**
     * The application is where the fragments' broadcasts are recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;
    /**
     * Replaced by every host call; two hosts in one test leave only the second one here.
     */
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A forum's sub-forums in a grid; one opens its mobile page in the forum web view, which loads it. */
    @Test
    public void forumsHallToWebPage() throws Exception {
        Bundle args = new Bundle();
        // Gson builds the forum entity directly from JSON: an empty todayposts value and two
        // sub-forums, each with a mobile page.
        args.putSerializable("forum", new Gson().fromJson("{\"description\":\"Game A forums\",\"todayposts\":\"\",\"sub_data\":["
                + "{\"name\":\"Guides\",\"mobile_url\":\"http://bbs.example/m/guides\"},{\"name\":\"Trade\",\"mobile_url\":\"http://bbs.example/m/trade\"}]}", FavoriteForumEntity.class));
        GameForumsFragment_ hall = host(new GameForumsFragment_(), args);
        GridView grid = hall.gridView;
        await(() -> grid.getChildCount() == 2);
        // The header line with a zero count appears even though todayposts is an empty string.
        assertNotNull(text(hall.getView(), "今日0更新"));
        assertNotNull(text(grid, "Trade"));
        // Position 1 is Trade, so the started web screen should carry Trade's mobile_url.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ForumWebviewActivity_.class.getName(), next.getComponent().getClassName());

        ForumWebviewActivity_ page = Robolectric.buildActivity(ForumWebviewActivity_.class, next).setup().get();
        WebViewFragment_ web = (WebViewFragment_) page.getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        // The web view fragment inside ForumWebviewActivity_ loads exactly the URL of the clicked
        // sub-forum.
        assertEquals("http://bbs.example/m/trade", shadowOf(web.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // The client's callbacks are called by hand here, and the screen must still be open after
        // both have run.
        client.onPageStarted(web.webView, "http://bbs.example/m/trade", null);
        client.onPageFinished(web.webView, "http://bbs.example/m/trade");
        assertFalse(page.isFinishing());
    }

    /** Logged out the cached follows (none) show the empty text; logged in the server's follows are listed. */
    @Test
    public void followedGames() throws Exception {
        // Emptying the follow cache means the logged-out screen has nothing cached to show.
        AttentionCache.replaceAll(new ArrayList<AttentionEntity>());
        MyAttentionJxFragment_ followed = host(new MyAttentionJxFragment_(), null);
        await(() -> text(followed.getView(), "你还未关注任何精选栏目") != null);
        // While logged out, the fragment shows the cache and never asks the server for follows.
        assertNull(server.request("follow_game"));

        // Once logged in, a newly hosted fragment fetches follows. Both games are listed whatever
        // their is_mobile_game value, and each carries the followed label.
        server.logIn();
        server.answer("follow_game", "{\"code\":0,\"info\":[{\"id\":\"2\",\"name\":\"Game B\",\"is_mobile_game\":true},{\"id\":\"5\",\"name\":\"Game E\",\"is_mobile_game\":false}]}");
        MyAttentionJxFragment_ mine = host(new MyAttentionJxFragment_(), null);
        await(() -> mine.listView.getChildCount() == 2);
        assertNotNull(text(mine.listView.getChildAt(1), "Game E"));
        assertNotNull(text(mine.listView.getChildAt(1), "已关注"));
    }

    /** Card messages clear the unread count and open a term, the exchange record or the card box; one without a term opens nothing. */
    @Test
    public void cardMessages() throws Exception {
        // Answering the unread-count reset lets the fragment send its EVENT_MES_CLEAR broadcast.
        server.answer("clear_unread_msg_count", "{\"code\":0,\"info\":\"ok\"}");
        // Four messages: one with term 41, one with msg_type 30, one marked is_welfare, and one
        // with an empty term_id.
        server.answer("user/msg?page=1", "{\"code\":0,\"info\":[{\"text\":\"New code\",\"datetime\":\"12-01\",\"term_id\":\"41\"},"
                + "{\"text\":\"Exchanged\",\"msg_type\":30},{\"text\":\"恭喜你摇中了\",\"is_welfare\":true},{\"text\":\"No term\",\"term_id\":\"\"}]}");
        MyCMGragment messages = host(new MyCMGragment(), null);
        ListView list = messages.listView.getRefreshableView();
        // The wait covers both the last row being shown and the clear broadcast being sent, since
        // each is asserted below.
        await(() -> text(list, "No term") != null && !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals("com.netease.iplay.EVENT_MES_CLEAR", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertNotNull(text(list.getChildAt(0), "12-01"));
        // The screens the first three rows open, in row order; the fourth row's empty term_id
        // opens nothing.
        Class<?>[] opened = { CardDetailActivity2_.class, MyBoonExchangeRecordActivity_.class, CardActivity_.class };
        for (int i = 0; i < 4; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            Intent next = shadowOf(host).getNextStartedActivity();
            // For i = 3 both sides are null: nothing started, and the expected class is null.
            assertEquals(i < 3 ? opened[i].getName() : null, next == null ? null : next.getComponent().getClassName());
        }
    }

    /** The forum's private messages are fetched, their form hash kept, and listed; none shows the empty text. */
    @Test
    public void forumPrivateMessages() throws Exception {
        // The list answer also carries form hash fh9, which the fragment keeps on its response.
        server.answer("module=mypm", "{\"variables\":{\"formhash\":\"fh9\",\"list\":[{\"author\":\"ann\",\"note\":\"Hello\",\"dateline\":\"1764900000\"}]}}");
        MyForumMesFragment_ pms = host(new MyForumMesFragment_(), null);
        await(() -> text(pms.listView, "Hello") != null);
        assertNotNull(text(pms.listView, "ann"));
        assertFalse(pms.emptyText.isShown());
        assertEquals("fh9", pms.response.getVariables().getFormhash());
        // The first load asks for page 1.
        assertTrue(server.request("module=mypm").contains("page=1"));
        // An empty list in a freshly hosted fragment shows the empty text instead of rows.
        server.answer("module=mypm", "{\"variables\":{\"list\":[]}}");
        MyForumMesFragment_ none = host(new MyForumMesFragment_(), null);
        await(() -> none.emptyText.isShown());
    }

    /** Forum notices are listed; one opens its thread at the post, one without a thread opens nothing. */
    @Test
    public void forumNotices() throws Exception {
        // The first notice has a notevar with tid 11 and pid 502; the second has an empty author
        // and no notevar.
        server.answer("module=mynotelist", "{\"variables\":{\"list\":[{\"author\":\"bob\",\"authorid\":\"8\",\"uid\":\"7\",\"note\":\"bob 回复了 查看\","
                + "\"dateline\":\"1764900000\",\"notevar\":{\"tid\":\"11\",\"pid\":\"502\",\"subject\":\"First thread\"}},"
                + "{\"author\":\"\",\"note\":\"A notice\",\"dateline\":\"1764800000\"}]}}");
        MyForumMsgFragment notices = host(new MyForumMsgFragment(), null);
        ListView list = ((CardPullToRefreshListView) notices.getView().findViewById(R.id.listView)).getRefreshableView();
        // The wait ends when the placeholder name shown for the empty author appears, meaning both
        // rows are bound.
        await(() -> text(list, "未知用户") != null);
        assertNotNull(text(list.getChildAt(0), "主题：First thread"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent thread = shadowOf(host).getNextStartedActivity();
        // The thread extra and the thread_pid extra are built from the notice's notevar.
        assertEquals("11", ((ForumThreadEntity) thread.getSerializableExtra("thread")).getTid());
        assertEquals("502", thread.getStringExtra("thread_pid"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // A notice without notevar starts no activity when clicked.
        assertNull(shadowOf(host).getNextStartedActivity());
        // The notice request asks for 20 per page, page 1, of type post.
        assertTrue(server.request("module=mynotelist").contains("perpage=20&page=1&type=post"));
    }

    /** An answer without a notice list shows the empty text. */
    @Test
    public void forumNoticesWithoutAListShowTheEmptyText() throws Exception {
        // The variables have no list key at all, which still leads to the empty text.
        server.answer("module=mynotelist", "{\"variables\":{}}");
        MyForumMsgFragment notices = host(new MyForumMsgFragment(), null);
        await(() -> text(notices.getView(), "社区还是默默无闻") != null);
    }

    /**
     * args may be null. commitNow adds the fragment synchronously to the content view, and idling
     * the main looper runs work posted during attachment before the caller waits.
     */
    private <F extends Fragment> F host(F fragment, Bundle args) {
        fragment.setArguments(args);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }
}
