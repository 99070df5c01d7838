/*
 * Drives the reply screen against a local login server. setUp logs in, scripts the form check and
 * the thread page, opens thread 11 of forum 101, and waits until its web view has been given HTML.
 * Each test then calls open, which asks the thread's detail fragment to post on a floor and builds
 * the reply activity from the intent that fragment started. Answers are matched by a piece of the
 * request, and a new answer for the same piece takes over from the old one. Sent bodies are read
 * back with request and URL-decoded before they are matched.
 */
package com.netease.iplay.forum.publish;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.iplay.EmptyActivity;
import com.netease.iplay.LoginServer;
import com.netease.iplay.R;
import com.netease.iplay.bbs.api.BbsApi;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.forum.detail.ForumThreadDetailFragment;
import com.netease.iplay.widget.pull_to_refresh.MyPullToRefreshWebViewThreadDetail;

import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Replying on a thread page, behind the login: quote a floor, edit a post, comment on a floor. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReplyPostActivityTest {
    private LoginServer server;
    private ForumThreadDetailActivity thread;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        server.logIn();
        // The form check supplies the form hash fh2, which every submitted body below ends with.
        // It also supplies the upload hash. Tests that need a different check answer it again
        // before calling open.
        server.answer("submodule=checkpost", "{\"variables\":{\"member_uid\":\"7\",\"formhash\":\"fh2\",\"allowperm\":{\"uploadhash\":\"uh2\"}}}");
        // The thread answer supplies fid 101, subject "First thread" and typeid 3, which the edit
        // form sends back. It also supplies floor 1, pid 501 by author 7, and floor 2, pid 502 by
        // bob.
        server.answer("module=viewthread", "{\"variables\":{\"fid\":\"101\",\"ppp\":15,\"thread\":{\"tid\":\"11\",\"subject\":\"First thread\",\"typeid\":\"3\",\"authorid\":\"7\",\"maxposition\":\"2\"},"
                + "\"postlist\":[{\"pid\":\"501\",\"authorid\":\"7\",\"author\":\"ann\",\"position\":\"1\",\"message\":\"Hello\"},"
                + "{\"pid\":\"502\",\"authorid\":\"8\",\"author\":\"bob\",\"position\":\"2\",\"message\":\"Second floor\"}]}}");
        // The entity carries only tid and subject; the forum id travels separately as the
        // forum_fid extra.
        ForumThreadEntity entity = new ForumThreadEntity();
        entity.setTid("11");
        entity.setSubject("First thread");
        thread = Robolectric.buildActivity(ForumThreadDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ForumThreadDetailActivity.class)
                .putExtra("forum_fid", "101").putExtra("src", false).putExtra("thread", entity)).setup().get();
        WebView page = ((MyPullToRefreshWebViewThreadDetail) thread.findViewById(R.id.pullToRefreshWebView)).getRefreshableView();
        // Once loadDataWithBaseURL has been called, the thread answer has been rendered, so the
        // detail fragment holds the thread data that open relies on.
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Opens the reply screen from a floor's link on the thread page (1 reply, 2 edit, 3 comment). */
    private ReplyPostActivity_ open(int type, String pid, String author, String index) throws Exception {
        ((ForumThreadDetailFragment) thread.getSupportFragmentManager().findFragmentByTag("DETAILFRAGMENT")).post(type, "", pid, author, index, "");
        // getNextStartedActivity consumes the intent, so a second open in the same test reads the
        // new reply screen's intent and not the previous one.
        ReplyPostActivity_ reply = Robolectric.buildActivity(ReplyPostActivity_.class, shadowOf(thread).getNextStartedActivity()).setup().get();
        // the form check's answer is read: its form hash kept, or the login gate opened
        await(() -> BbsApi.getInstance().getFormhash2() != null || shadowOf(reply).peekNextStartedActivity() != null);
        // The form hash is read from the BbsApi singleton, so once an earlier open has stored one,
        // a later open's wait can pass before its own check answers.
        return reply;
    }

    @Test
    public void quoteReplyToAFloor() throws Exception {
        // The quote answer's noticeauthor, noticeauthormsg and noticetrimstr are echoed back as
        // fields of the reply body.
        server.answer("repquote=502", "{\"variables\":{\"noticeauthor\":\"na1\",\"noticeauthormsg\":\"Second floor\",\"noticetrimstr\":\"[quote]bob[/quote]\"}}");
        ReplyPostActivity_ reply = open(1, "502", "bob", "2");
        EditText content = (EditText) reply.findViewById(R.id.postContent);
        assertEquals("回复 bob", content.getHint().toString());
        // Publishing before noticeAuthor is set could send a body without the notice fields that
        // the assertion below expects.
        await(() -> ReflectionHelpers.getField(reply, "noticeAuthor") != null);
        reply.findViewById(R.id.emotionBtn).performClick();
        // The grid is required both to exist and to have its container shown before its first item
        // is clicked.
        await(() -> reply.findViewById(R.id.emojiGridView) != null && reply.findViewById(R.id.emojiContainer).isShown());
        GridView emojis = (GridView) reply.findViewById(R.id.emojiGridView);
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        // The first emoji inserts the code {:1_1:} into the empty editor; appending " Agreed"
        // gives the message "{:1_1:} Agreed".
        await(() -> content.getText().toString().equals("{:1_1:}"));
        content.getText().append(" Agreed");

        // the forum refuses once: the reason is shown and the button comes back
        server.answer("replysubmit=yes", "{\"message\":{\"messageval\":\"post_flood_ctrl\",\"messagestr\":\"Too fast\"}}");
        TextView publish = (TextView) reply.findViewById(R.id.publishBtn);
        publish.performClick();
        // Waiting for both conditions shows that the refusal's messagestr became the toast and
        // that the button was re-enabled after the failed send.
        await(() -> "Too fast".equals(ShadowToast.getTextOfLatestToast()) && publish.isEnabled());
        // After a refusal the button's label reverts to the plain reply text.
        assertEquals(reply.getString(R.string.reply), publish.getText().toString());
        // In the sent body, fid 101 and tid 11 come from the thread, reppid and reppost both 502
        // from open's pid, the notice fields from the quote answer, and formhash fh2 from the
        // check.
        String sent = URLDecoder.decode(server.request("replysubmit=yes"), "UTF-8");
        assertTrue(sent, sent.contains("POST http://bbs.forum.example/api/mobile/index.php?version=163&module=sendreply&replysubmit=yes")
                && sent.endsWith("fid=101&tid=11&usesig=1&reppid=502&reppost=502&noticeauthor=na1&noticeauthormsg=Second floor"
                + "&noticetrimstr=[quote]bob[/quote]&message={:1_1:} Agreed&formhash=fh2"));

        // This success answer replaces the refusal, so the same button press now finishes the
        // screen.
        server.answer("replysubmit=yes", "{\"message\":{\"messageval\":\"post_reply_succeed\"}}");
        publish.performClick();
        await(reply::isFinishing);
        assertEquals("回帖成功", ShadowToast.getTextOfLatestToast());
        // After a successful reply a request to card-api.example is made; the test only waits
        // until it has been recorded.
        await(() -> server.request("card-api.example") != null);
    }

    /** Editing loads the post's text and sends the first floor's subject and type; a floor comment goes to the comment form. */
    @Test
    public void editAndCommentUseTheirOwnForms() throws Exception {
        // The path carries tid 11, pid 501 and floor index 1. The answer's info becomes the
        // editor's text.
        server.answer("format/reply/android/11/501/1", "{\"code\":0,\"info\":\"Hello again\"}");
        server.answer("module=editpost", "{\"message\":{\"messageval\":\"post_edit_succeed\"}}");
        // Type 2 is edit, so it is opened with an empty author.
        ReplyPostActivity_ edit = open(2, "501", "", "1");
        EditText text = (EditText) edit.findViewById(R.id.postContent);
        await(() -> "Hello again".equals(text.getText().toString()));
        assertEquals("编辑", ((TextView) edit.findViewById(R.id.publishBtn)).getText().toString());
        edit.findViewById(R.id.publishBtn).performClick();
        await(edit::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        String sent = URLDecoder.decode(server.request("module=editpost"), "UTF-8");
        // The edit body holds fid 101, tid 11 and pid 501. It also has delattachop=0 and usesig=1,
        // then subject "First thread" and typeid 3 from the thread answer. The loaded message
        // follows, and formhash fh2 comes last.
        assertTrue(sent, sent.endsWith("fid=101&tid=11&pid=501&delattachop=0&usesig=1&subject=First thread&typeid=3&message=Hello again&formhash=fh2"));

        server.answer("commentsubmit=yes", "{\"message\":{\"messageval\":\"comment_add_succeed\"}}");
        // Type 3 opens the same screen in comment mode for floor 2.
        ReplyPostActivity_ comment = open(3, "502", "bob", "2");
        assertEquals("点评 bob", ((EditText) comment.findViewById(R.id.postContent)).getHint().toString());
        // In comment mode the bottom bar is hidden.
        assertEquals(View.GONE, comment.findViewById(R.id.bottomLayout).getVisibility());
        ((EditText) comment.findViewById(R.id.postContent)).setText("Nice");
        comment.findViewById(R.id.publishBtn).performClick();
        await(comment::isFinishing);
        assertEquals("点评成功", ShadowToast.getTextOfLatestToast());
        // The comment body carries only pid, tid, message and formhash, with no fid and no quote
        // fields.
        assertTrue(URLDecoder.decode(server.request("commentsubmit=yes"), "UTF-8").endsWith("pid=502&tid=11&message=Nice&formhash=fh2"));
    }

    /** A form check that asks for the login opens the login gate and keeps the screen. */
    @Test
    public void formCheckAskingForLoginOpensTheGate() throws Exception {
        // This check returns empty variables and a to_login message value, so no form hash is
        // stored.
        server.answer("submodule=checkpost", "{\"variables\":{},\"message\":{\"messageval\":\"to_login\",\"messagestr\":\"Please log in\"}}");
        ReplyPostActivity_ reply = open(1, "502", "bob", "2");
        await(() -> shadowOf(reply).peekNextStartedActivity() != null);
        // The gate started here is EmptyActivity, and the check's messagestr is shown as the
        // toast.
        assertEquals(EmptyActivity.class.getName(), shadowOf(reply).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Please log in", ShadowToast.getTextOfLatestToast());
    }

    /** A form check whose message carries no value still passes: the upload hash is taken and the screen stays. */
    @Test
    public void formCheckWithoutMessageValueKeepsTheScreen() throws Exception {
        // The message has a messagestr but no messageval; the variables still carry the form hash
        // fh3 and upload hash uh3.
        server.answer("submodule=checkpost", "{\"variables\":{\"member_uid\":\"7\",\"formhash\":\"fh3\",\"allowperm\":{\"uploadhash\":\"uh3\"}},\"message\":{\"messagestr\":\"ok\"}}");
        ReplyPostActivity_ reply = open(1, "502", "bob", "2");
        await(() -> "uh3".equals(ReflectionHelpers.getField(reply, "uploadHash")));
        assertFalse(reply.isFinishing());
    }

    /** A reply answered with a body that is no JSON shows the unknown error and gives the button back. */
    @Test
    public void replyAnsweredWithNonJsonGivesTheButtonBack() throws Exception {
        ReplyPostActivity_ reply = open(1, "502", "bob", "2");
        ((EditText) reply.findViewById(R.id.postContent)).setText("Agreed");
        // "busy" is not JSON, so the answer cannot be parsed as a forum message.
        server.answer("replysubmit=yes", "busy");
        TextView publish = (TextView) reply.findViewById(R.id.publishBtn);
        publish.performClick();
        // A body that cannot be parsed falls back to the unknownError string, and the button is
        // re-enabled as it is after a refusal.
        await(() -> reply.getString(R.string.unknownError).equals(ShadowToast.getTextOfLatestToast()) && publish.isEnabled());
        assertEquals(reply.getString(R.string.reply), publish.getText().toString());
    }
}
