/*
 * Drives the forum thread page's reply button in Robolectric against a local LoginServer. The
 * first tap is made while logged out and starts EmptyActivity. A login through LoginActivity_
 * follows, and then a second tap on the same page starts ReplyPostActivity_, carrying the thread
 * and forum id. setUp registers the login, token and thread-view answers before any activity is
 * built, and tearDown stops the server after each test.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.forum.publish.ReplyPostActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The thread page's reply button, behind the login (here, as LoginServer is). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ForumThreadReplyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is made in each setUp, so answers registered for one test never carry over to
     * the next.
     */
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        // Besides the user info, the login answer sets a session cookie that later requests can
        // send back.
        server.answer("mobile_urs_login", "{\"code\":0,\"info\":{\"id\":\"7\",\"username\":\"player@example.com\",\"nickname\":\"Player One\"}}")
                .addHeader("Set-Cookie", "session=s-7; Path=/");
        server.answer("urs_token", "{\"code\":200}");
        // The thread-view answer describes thread 11 in forum 101 with one post, the same ids the
        // page is opened with and the reply intent is checked for.
        server.answer("module=viewthread", "{\"variables\":{\"fid\":\"101\",\"ppp\":15,\"thread\":{\"tid\":\"11\",\"subject\":\"First thread\",\"authorid\":\"8\",\"maxposition\":\"1\"},"
                + "\"postlist\":[{\"pid\":\"501\",\"authorid\":\"8\",\"author\":\"bob\",\"position\":\"1\",\"message\":\"Hello\"}]}}");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void replyButtonAsksForTheLoginThenOpensTheReply() throws Exception {
        ForumThreadEntity thread = new ForumThreadEntity();
        thread.setTid("11");
        // The intent carries fid "101", the src flag and the thread entity holding only tid "11",
        // and setup() drives the page through creation and resume.
        ForumThreadDetailActivity page = Robolectric.buildActivity(ForumThreadDetailActivity.class, new Intent(app, ForumThreadDetailActivity.class)
                .putExtra("forum_fid", "101").putExtra("src", false).putExtra("thread", thread)).setup().get();
        page.findViewById(R.id.editBtn).performClick();
        // Nobody is logged in yet, so the tap must start EmptyActivity rather than the reply
        // screen.
        assertEquals(EmptyActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, new Intent(app, LoginActivity_.class)).setup().get();
        login.accountInput.setText("Player@example.com");
        login.passwordInput.setText(LoginServer.PASSWORD);
        login.loginButton.performClick();
        // The login runs off the click, so the test polls until the login button is enabled again
        // before it taps the page a second time.
        await(() -> login.loginButton.isEnabled());

        // This is the same page instance as before; its different answer to the tap shows it reads
        // the login state changed by the other activity.
        page.findViewById(R.id.editBtn).performClick();
        Intent reply = shadowOf(page).getNextStartedActivity();
        assertEquals(ReplyPostActivity_.class.getName(), reply.getComponent().getClassName());
        // The thread extra is read back as a Serializable ForumThreadEntity and must keep the tid
        // set on the entity the page was opened with.
        assertEquals("11", ((ForumThreadEntity) reply.getSerializableExtra("thread")).getTid());
        assertEquals("101", reply.getStringExtra("forum_fid"));
    }
}
