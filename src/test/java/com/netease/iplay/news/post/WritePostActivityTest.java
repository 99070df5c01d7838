/*
 * Tests sending a reply from WritePostActivity under Robolectric, with a LoginServer that has
 * logged a user in so the request carries that user's token. The test class registers itself on
 * the default EventBus, and onEvent collects each PostEntity the activity publishes after a
 * successful send. setUp and tearDown pair registration with unregistration, so no earlier test
 * instance stays subscribed. One test covers a successful send; the other covers a blank draft and
 * a refused send.
 */
package com.netease.iplay.news.post;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.netease.iplay.LoginServer;
import com.netease.iplay.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Conscrypt mode is switched off for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WritePostActivityTest {
    private LoginServer server;
    private final List<PostEntity> posted = new ArrayList<PostEntity>();

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        server.logIn();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * EventBus calls this for each PostEntity posted while the test is registered.
     */
    public void onEvent(PostEntity post) {
        posted.add(post);
    }

    /** Opened as the article's bottom bar or a comment's reply button opens it. */
    private static WritePostActivity open(String draft) {
        return Robolectric.buildActivity(WritePostActivity.class, new Intent(RuntimeEnvironment.getApplication(), WritePostActivity.class)
                .putExtra("DOC_ID", "D1").putExtra("QUOTE", "c1").putExtra("POST_TEXT", draft).putExtra("news_img", 1)).setup().get();
    }

    @Test
    public void aReplyToACommentIsSentWithTheTokenAndShownInTheList() throws Exception {
        server.answer("/threads/D1/app/comments", "{\"code\":0}");
        WritePostActivity write = open("Nice game");
        write.findViewById(R.id.buttonSend).performClick();
        await(() -> write.isFinishing());
        String sent = server.request("/threads/D1/app/comments");
        // The quote parameter joins docid and comment id as D1_c1, and urstoken shows the
        // logged-in token was sent.
        assertTrue(sent, sent.contains("/api/v1/products/") && sent.contains("quote=D1_c1") && sent.contains("urstoken=") && sent.contains("Nice"));
        assertEquals("Nice game", posted.get(0).getContent());
        // The published post carries the sent text and the logged-in user, Player One.
        assertEquals("Player One", posted.get(0).getUser().getNu());
    }

    @Test
    public void anEmptyDraftCannotBeSentAndARefusalIsToldAndKeepsTheText() throws Exception {
        server.answer("/threads/D1/app/comments", "{\"code\":1001,\"msg\":\"Too fast\"}");
        // A draft of only a space leaves the send button disabled. Setting real text in the
        // EditText lets the click go through.
        WritePostActivity write = open(" ");
        assertFalse(write.findViewById(R.id.buttonSend).isEnabled());
        ((EditText) write.findViewById(R.id.et_writepost)).setText("Again");
        ShadowToast.reset();
        write.findViewById(R.id.buttonSend).performClick();
        // Code 1001 is a refusal: the activity shows a toast and stays open, publishes no
        // PostEntity, and keeps the typed text.
        await(() -> server.request("/threads/D1/app/comments") != null && ShadowToast.getLatestToast() != null);
        assertFalse(write.isFinishing());
        assertTrue(posted.isEmpty());
        assertEquals("Again", ((EditText) write.findViewById(R.id.et_writepost)).getText().toString());
    }
}
