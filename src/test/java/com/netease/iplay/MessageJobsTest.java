package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static com.netease.iplay.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.boon.CardActivity_;
import com.netease.iplay.boon.MyBoonExchangeRecordActivity_;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.news.NewsDetailActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** The message centre, forum notices and the other message lists, behind the login. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessageJobsTest {
    /**
     * Serves as the Context for every Intent the tests build by hand.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is made for each test, and tearDown stops it so no server outlives its test.
     */
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        // Logging in before any screen is built lets the message screens load as a signed-in user.
        server.logIn();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The Me tab's messages row opens the centre, which shows each category's newest message and unread dot. */
    @Test
    public void messageCentre() throws Exception {
        // Three categories with different states: category 1 has no unread count and no top
        // message, so the user row shows no_new_msg with its time hidden. Category 2 has 2 unread
        // and a top message, so the boon row shows "Pack released" with its dot visible. Category
        // 3 has a top message but 0 unread, so "Welcome" shows with the dot invisible.
        server.answer("category_list", "{\"code\":0,\"info\":{\"1\":{\"notReadNum\":0},"
                + "\"2\":{\"notReadNum\":2,\"topMsg\":{\"createTime\":\"2026-12-01 10:00:00\",\"title\":\"Pack released\"}},"
                + "\"3\":{\"notReadNum\":0,\"topMsg\":{\"createTime\":\"2026-11-30 09:00:00\",\"title\":\"Welcome\"}}}}");
        // Forum counts: post has count 2, and its HTML note becomes "bob回复了您的帖子", with tags and
        // spaces removed and the trailing 查看 dropped. pcomment has count 0, yet its lastestnote
        // still shows as "cat点评了您". The system note is empty, so the forum system row falls back
        // to no_new_msg.
        server.answer("module=mypromptcount", "{\"variables\":{"
                + "\"post\":{\"count\":2,\"newestdateline\":\"1764900000\",\"newestnote\":\"<a href=\\\"u\\\">bob</a> 回复了您的帖子 查看\"},"
                + "\"pcomment\":{\"count\":0,\"newestdateline\":\"0\",\"lastestnote\":\"cat 点评了您\",\"lastestdateline\":\"1764800000\"},"
                + "\"system\":{\"count\":0,\"newestdateline\":\"0\",\"lastestnote\":\"\"}}}");
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class, new Intent(app, IndexTabActivity_.class).setAction("5")).setup().get();
        index.findViewById(R.id.messegeBtn).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, and that same intent
        // is then used to build the centre.
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(MessageNewActivity.class.getName(), opened.getComponent().getClassName());
        MessageNewActivity centre = Robolectric.buildActivity(MessageNewActivity.class, opened).setup().get();
        // Both conditions are awaited because the category list and the forum counts come from
        // separate requests that may finish in either order.
        await(() -> "Pack released".equals(textOf(centre, R.id.boon_content)) && "bob回复了您的帖子".equals(textOf(centre, R.id.bbs_reply_content)));
        String none = centre.getString(R.string.no_new_msg);
        assertEquals(none, textOf(centre, R.id.user_content));
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.user_time).getVisibility());
        assertEquals("Welcome", textOf(centre, R.id.system_content));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.boon_drop).getVisibility());
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.system_drop).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.bbs_reply_drop).getVisibility());
        assertEquals("cat点评了您", textOf(centre, R.id.bbs_comment_content));
        assertEquals(none, textOf(centre, R.id.bbs_system_content));

        // Each pair is a row's view id and the MSG_TYPE extra it must pass. The forum rows send 0,
        // 1 and 2 to BbsMessageActivity, while boon, system and user send 2, 3 and 1 to
        // OtherMessageActivity, so the value 2 means a different list depending on the target
        // class.
        int[][] rows = { { R.id.bbs_reply, 0 }, { R.id.bbs_comment, 1 }, { R.id.bbs_system, 2 }, { R.id.boon, 2 }, { R.id.system, 3 }, { R.id.user, 1 } };
        for (int[] row : rows) {
            centre.findViewById(row[0]).performClick();
            Intent list = shadowOf(centre).getNextStartedActivity();
            assertEquals(row[0] == R.id.boon || row[0] == R.id.system || row[0] == R.id.user ? OtherMessageActivity.class.getName()
                    : BbsMessageActivity.class.getName(), list.getComponent().getClassName());
            // The default of -1 makes a missing extra fail the comparison.
            assertEquals(row[1], list.getIntExtra("MSG_TYPE", -1));
        }
    }

    /** Replies to my posts are listed; one opens its thread at the post, one without a thread opens nothing. */
    @Test
    public void forumNotices() throws Exception {
        // Two notices: bob's carries notevar with tid 11, pid 502 and a subject. The second has an
        // empty author, authorid 0 and no notevar.
        server.answer("type=post&page=1", "{\"variables\":{\"list\":["
                + "{\"author\":\"bob\",\"authorid\":\"8\",\"uid\":\"7\",\"note\":\"bob 回复了 <a>First thread</a> 查看\",\"dateline\":\"1764900000\","
                + "\"notevar\":{\"tid\":\"11\",\"pid\":\"502\",\"subject\":\"First thread\"}},"
                + "{\"author\":\"\",\"authorid\":\"0\",\"note\":\"A notice\",\"dateline\":\"1764800000\"}]}}");
        BbsMessageActivity notices = Robolectric.buildActivity(BbsMessageActivity.class, new Intent(app, BbsMessageActivity.class).putExtra("MSG_TYPE", 0)).setup().get();
        View list = notices.findViewById(R.id.bbsMsgRecyclerView);
        // The empty author is shown as "未知用户", and that is the last row, so its presence means the
        // list has been filled.
        await(() -> text(list, "未知用户") != null);
        assertEquals(notices.getString(R.string.bbs_replay_msg), textOf(notices, R.id.titleText));
        // Climbing three parents from the author's TextView reaches the clickable row in this item
        // layout.
        View first = (View) text(list, "bob").getParent().getParent().getParent();
        // The note is shown with tags and spaces stripped and the trailing 查看 dropped, so "bob 回复了
        // <a>First thread</a> 查看" becomes "bob回复了Firstthread".
        assertNotNull(text(first, "bob回复了Firstthread"));
        assertNotNull(text(first, "主题: First thread"));
        first.performClick();
        Intent thread = shadowOf(notices).getNextStartedActivity();
        assertEquals(ForumThreadDetailActivity.class.getName(), thread.getComponent().getClassName());
        // The tid travels inside a ForumThreadEntity extra, and the post id travels as a separate
        // string extra.
        assertEquals("11", ((ForumThreadEntity) thread.getSerializableExtra("thread")).getTid());
        assertEquals("502", thread.getStringExtra("thread_pid"));
        ((View) text(list, "未知用户").getParent().getParent().getParent()).performClick();
        // A notice without notevar starts nothing, so the queue stays empty.
        assertNull(shadowOf(notices).getNextStartedActivity());
        // The list request asks for 20 per page, type post, page 1, as a GET to the forum host.
        assertTrue(server.request("module=mynotelist&perpage=20&type=post&page=1").startsWith("forum.example GET"));
    }

    /** System messages open a card, a news item, a web page or a thread by their type; one without data opens nothing. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void systemMessagesRoute() throws Exception {
        // Types 51 to 54 route to a card, a news article, a web page and a thread, with data as
        // the argument. The last row is type 53 with empty data, which must open nothing.
        server.answer("category=3&page=1", "{\"code\":0,\"info\":["
                + "{\"id\":\"90\",\"msg_type\":51,\"data\":\"C9\",\"text\":\"New pack\",\"datetime\":\"12-01\"},"
                + "{\"id\":\"89\",\"msg_type\":52,\"data\":\"http://news.example/a/D1.html\",\"text\":\"Reply to you\"},"
                + "{\"id\":\"88\",\"msg_type\":53,\"data\":\"http://web.example/e\",\"text\":\"Event\"},"
                + "{\"id\":\"87\",\"msg_type\":54,\"data\":\"11\",\"text\":\"Hot thread\"},"
                + "{\"id\":\"86\",\"msg_type\":53,\"data\":\"\",\"text\":\"Plain notice\"}]}");
        OtherMessageActivity system = open(3);
        assertEquals(system.getString(R.string.sys_msg), textOf(system, R.id.titleText));
        assertEquals("C9", tap(system, "New pack", CardDetailActivity2_.class).getStringExtra("CARD_ID"));
        // The DOC_ID is the news URL's file name without ".html", so ".../a/D1.html" gives "D1".
        assertEquals("D1", tap(system, "Reply to you", NewsDetailActivity_.class).getStringExtra("DOC_ID"));
        assertEquals("http://web.example/e", tap(system, "Event", WebViewActivity_.class).getStringExtra("WEBVIEW_URL"));
        assertEquals("11", ((ForumThreadEntity) tap(system, "Hot thread", ForumThreadDetailActivity.class).getSerializableExtra("thread")).getTid());
        ((View) text(system.findViewById(R.id.bbsMsgRecyclerView), "Plain notice").getParent().getParent()).performClick();
        // Rows in this list sit two parents above their text, one level fewer than in the forum
        // notices.
        assertNull(shadowOf(system).getNextStartedActivity());
    }

    /** Welfare rules: a won lottery opens the card box, an exchange its record, a release its card; the newest system id goes to the centre. */
    @Test
    public void welfareMessagesRouteAndNewestSystemIdIsSent() throws Exception {
        // Four welfare rows: a type-1 win flagged is_welfare with the "恭喜你摇中" text, a type-30
        // exchange, a type-1 release with term_id 41, and a type-1 release whose term_id is a
        // single space.
        server.answer("category=2&page=1", "{\"code\":0,\"info\":["
                + "{\"id\":\"70\",\"msg_type\":1,\"is_welfare\":true,\"text\":\"恭喜你摇中 Pack A\"},"
                + "{\"id\":\"69\",\"msg_type\":30,\"text\":\"Exchange done\"},"
                + "{\"id\":\"68\",\"msg_type\":1,\"term_id\":\"41\",\"text\":\"Pack B released\"},"
                + "{\"id\":\"67\",\"msg_type\":1,\"term_id\":\" \",\"text\":\"Pack C released\"}]}");
        OtherMessageActivity welfare = open(2);
        // The won lottery opens the card box with is_boon set to true.
        assertTrue(tap(welfare, "恭喜你摇中 Pack A", CardActivity_.class).getBooleanExtra("is_boon", false));
        tap(welfare, "Exchange done", MyBoonExchangeRecordActivity_.class);
        assertEquals("41", tap(welfare, "Pack B released", CardDetailActivity2_.class).getStringExtra("TERM_ID"));
        ((View) text(welfare.findViewById(R.id.bbsMsgRecyclerView), "Pack C released").getParent().getParent()).performClick();
        // The blank term_id counts as none, so that release opens nothing.
        assertNull(shadowOf(welfare).getNextStartedActivity());

        // Opening the system list with newest id 95 stores that id. The centre built next must
        // send it as last_sys_msg_id, which shows it is remembered across screens.
        server.answer("category=3&page=1", "{\"code\":0,\"info\":[{\"id\":\"95\",\"msg_type\":53,\"text\":\"Newest\"}]}");
        open(3);
        // A code of 1 makes the category answer a failure, and the test only checks the request
        // the centre sends, not what it displays.
        server.answer("category_list", "{\"code\":1}");
        Robolectric.buildActivity(MessageNewActivity.class, new Intent(app, MessageNewActivity.class)).setup();
        await(() -> server.request("category_list?last_sys_msg_id=95") != null);
    }

    /**
     * Opens OtherMessageActivity for a MSG_TYPE and waits until a textViewMsg view can be found,
     * which the callers take as the sign that rows exist.
     */
    private OtherMessageActivity open(int type) throws Exception {
        OtherMessageActivity list = Robolectric.buildActivity(OtherMessageActivity.class, new Intent(app, OtherMessageActivity.class).putExtra("MSG_TYPE", type)).setup().get();
        await(() -> list.findViewById(R.id.textViewMsg) != null);
        return list;
    }

    /**
     * Clicks the row two parents above the given text and asserts that it started the target
     * class. Since the intent is taken off the queue, each tap sees only its own intent, and a tap
     * that starts nothing fails on the null.
     */
    private static Intent tap(Activity list, String text, Class<?> target) {
        ((View) text(list.findViewById(R.id.bbsMsgRecyclerView), text).getParent().getParent()).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The id must name a TextView, or the cast fails.
     */
    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
