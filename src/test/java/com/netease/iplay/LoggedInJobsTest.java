/*
 * Drives the app's logged-in screens under Robolectric against a LoginServer: claiming a gift code
 * and joining a lottery on the card detail page, claim errors, the card box, and syncing followed
 * topics on the curated tab. Before each test, setUp builds a new server and logs the player in.
 * Each test then registers JSON answers by URL part, opens a screen, clicks views and waits with
 * await for the background work. It checks the views, the started intents and the requests the
 * server logged. The open helper builds a card detail page for a term id and waits until its
 * content is shown.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.entity.GotGiftPackageEntity;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.jingxuan.JingxuanCollectStore;
import com.netease.iplay.jingxuan.JingxuanFragment;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;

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

/** Jobs behind the login: claim and lottery on a card, the card box, the curated tab's followed topics. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoggedInJobsTest {
    /**
     * The application Robolectric set up for this test; intents for the screens under test are
     * built against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        // The server must exist before logIn, because its constructor points the https proxy and
        // the default TLS socket factory at itself.
        server = new LoginServer();
        // a phone on wifi: the claim and the lottery are offered on wifi only
        StartApp.onWifi(app);

        // Logging in here also answers user/credit_task with 120 points, the balance the lottery
        // test checks against.
        server.logIn();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the http side and shuts the https MockWebServer, so the next test can start its
        // own.
        server.stop();
    }

    /** A free first claim sends the signed request and opens the code page. */
    @Test
    public void claimCode() throws Exception {
        // Status 301 with first_credit 0 is the case where the first claim costs nothing;
        // taohao_delay is the value later passed on as the delay extra.
        server.answer("detail?term_id=41", "{\"code\":0,\"info\":{\"seq\":1,\"term_id\":\"41\",\"card_id\":\"4\",\"card_name\":\"Claim pack\",\"game_name\":\"Game A\","
                + "\"status\":301,\"first_credit\":0,\"percent\":40,\"taohao_delay\":\"24h\"}}");
        // The claim answer's info.data becomes the code handed to the success page.
        server.answer("card/linghao", "{\"code\":0,\"info\":{\"data\":\"CODE-777\"}}");
        CardDetailActivity2_ detail = open("41");
        assertEquals("首次免积分", ((TextView) detail.findViewById(R.id.needCode)).getText().toString());
        detail.findViewById(R.id.linearStatus).performClick();
        // Clicking only starts the claim, and the request and the next activity come later, so the
        // test waits for a started activity before reading it.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowSuccessActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("CODE-777", ((GotGiftPackageEntity) next.getSerializableExtra("GOT_GIFTPACKAGE")).getData());
        assertEquals("24h", next.getStringExtra("delay"));
        // Parameters go out URL-encoded; decoding makes the '@' of the user name comparable as
        // plain text.
        String claim = URLDecoder.decode(server.request("card/linghao"), "UTF-8");
        assertTrue(claim.contains("term_id=41&urs=player@example.com&device_id="));
        assertTrue(claim.contains("&sign="));
    }

    /** More draws than the points pay for are cut to what they pay for, then the lottery entry opens its page. */
    @Test
    public void lotteryWithinPoints() throws Exception {
        // Here first_credit is the cost of one draw: 50 points each.
        server.answer("detail?term_id=51", "{\"code\":0,\"info\":{\"seq\":1,\"term_id\":\"51\",\"card_id\":\"5\",\"card_name\":\"Lottery pack\",\"game_name\":\"Game B\","
                + "\"status\":401,\"first_credit\":50,\"card_key_amount\":10,\"person_time\":\"33\",\"end_time\":\"2030-01-01 00:00:00\"}}");
        server.answer("card/yaohao", "{\"code\":0,\"info\":{\"seqs\":\"[3,4]\"}}");
        CardDetailActivity2_ detail = open("51");
        // The page shows the 120 points left, from the credit_task answer given at login, once the
        // user data has arrived.
        await(() -> "剩120积分".equals(((TextView) detail.findViewById(R.id.textCridet2)).getText().toString()));
        EditText times = (EditText) detail.findViewById(R.id.times);
        times.setText("3");
        // Three draws at 50 points each: 3 × 50 = 150, above the 120 the player holds.
        assertEquals("次摇号排队，共150积分", ((TextView) detail.findViewById(R.id.textViewNeedCode)).getText().toString());
        detail.findViewById(R.id.canYuYaoHao).performClick();
        await(() -> detail.getSupportFragmentManager().findFragmentByTag("alert_dialog") != null);
        DialogFragment alert = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("alert_dialog");
        // Accepting the dialog cuts the count to what the points cover: 120 / 50 = 2.4, so 2
        // draws.
        alert.getDialog().findViewById(R.id.dialogbtn_all).performClick();
        assertEquals("2", times.getText().toString());
        // The first click only corrected the count; no lottery request has been sent yet.
        assertNull(server.request("card/yaohao"));

        // With 2 draws, which is within the points, the same button now sends the request with
        // amount=2 and opens the success page.
        detail.findViewById(R.id.canYuYaoHao).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(ShowYaohaoSuccessActivity_.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(URLDecoder.decode(server.request("card/yaohao"), "UTF-8").contains("term_id=51&amount=2&urs=player@example.com"));
    }

    /** Claim errors: a card run out is told; an expired session opens the login. */
    @Test
    public void claimErrors() throws Exception {
        // Status 302 with not_first_credit 5 is a paid claim, so a second click goes through the
        // same path.
        server.answer("detail?term_id=42", "{\"code\":0,\"info\":{\"seq\":1,\"term_id\":\"42\",\"card_id\":\"4\",\"card_name\":\"Claim pack\",\"status\":302,\"not_first_credit\":5,\"percent\":1}}");
        // Code 103 from the claim must show the gift-exhausted message in the toast's error view.
        server.answer("linghao?term_id=42", "{\"code\":103}");
        CardDetailActivity2_ detail = open("42");
        detail.findViewById(R.id.linearStatus).performClick();
        await(() -> detail.getString(R.string.giftExhausted).equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textErrmsg)).getText().toString()));
        // After the error the claim button is enabled again, so the user can retry.
        assertTrue(detail.findViewById(R.id.linearStatus).isEnabled());

        // Giving an answer again under the same part replaces the earlier one; code -201 stands
        // for a session the server no longer accepts.
        server.answer("linghao?term_id=42", "{\"code\":-201}");
        detail.findViewById(R.id.linearStatus).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(LoginActivity_.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** The card box from the gift centre lists claimed codes; a code is copied; a card opens its detail. */
    @Test
    public void cardBox() throws Exception {
        // The gift centre's recommended list is answered empty, so only the card box is under
        // test.
        server.answer("recommend_card_list", "{\"code\":0,\"info\":[]}");
        // The second card is marked expired, and its row must show the expired label.
        server.answer("user/card/list?page=1&is_welfare=0", "{\"code\":0,\"info\":[{\"id\":41,\"card_name\":\"Claim pack\",\"key_no\":\"CODE-777\",\"game\":{\"name\":\"Game A\"}},"
                + "{\"id\":43,\"card_name\":\"Old pack\",\"key_no\":\"CODE-1\",\"expired\":true,\"game\":{\"name\":\"Game B\"}}]}");
        CardViewActivity_ centre = Robolectric.buildActivity(CardViewActivity_.class, new Intent(app, CardViewActivity_.class)).setup().get();
        centre.findViewById(R.id.cardbox).performClick();
        // The box is built from the intent the centre started, which checks that the button leads
        // there.
        MineCardActivity_ box = Robolectric.buildActivity(MineCardActivity_.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((PullToRefreshBase<?>) box.findViewById(R.id.myPullToRefreshListView)).getRefreshableView();
        // Rows appear only after the list request returns; more than one child means both cards
        // are laid out.
        await(() -> list.getChildCount() > 1);
        // Each row joins the game name and the card name with a space.
        assertEquals("Game A Claim pack", ((TextView) list.getChildAt(0).findViewById(R.id.gameName)).getText().toString());
        assertEquals(box.getString(R.string.expired), ((TextView) list.getChildAt(1).findViewById(R.id.expired)).getText().toString());

        // The copy button puts the row's key_no on the system clipboard.
        list.getChildAt(0).findViewById(R.id.copyBtn1).performClick();
        assertEquals("CODE-777", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The card's id travels as the TERM_ID string extra that the detail page reads.
        assertEquals("41", shadowOf(box).getNextStartedActivity().getStringExtra("TERM_ID"));
    }

    /** Logged in: local follows go up when the server has none; the server's list then replaces them. */
    @Test
    public void curatedTabFollowsFromServer() throws Exception {
        // The follow store outlives a single test, so it is emptied first; otherwise earlier
        // follows would reach batchSave.
        for (JingXuanEntity followed : JingxuanCollectStore.getCollects()) {
            JingxuanCollectStore.removeCollect(followed);
        }
        JingXuanEntity local = new JingXuanEntity();
        local.setTopicId("L1");
        local.setTopicName("Local topic");
        JingxuanCollectStore.addCollect(local);
        // The server has no follows, which is the case in which local follows are uploaded.
        server.answer("collectionTopicOrderSource/list/page/1/100", "{\"code\":0,\"info\":[]}");
        server.answer("batchSave", "{\"code\":0}");
        // The intent's action "2" selects which tab the index shows; the curated fragment is then
        // found by type among the attached fragments.
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class, new Intent(app, IndexTabActivity_.class).setAction("2")).setup().get();
        PullToRefreshBase<?> pull = null;
        for (Fragment tab : index.getSupportFragmentManager().getFragments()) {
            if (tab instanceof JingxuanFragment) {
                pull = (PullToRefreshBase<?>) tab.getView().findViewById(R.id.refreshView);
            }
        }
        RecyclerView list = (RecyclerView) pull.getRefreshableView();
        // The followed topic is read from the list's second child; the wait also covers the list
        // being filled after the sync.
        await(() -> list.getChildCount() > 1 && "Local topic".equals(((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString()));
        // batchSave must carry the local follow's topicId L1.
        assertTrue(URLDecoder.decode(server.request("batchSave"), "UTF-8").contains("\"topicId\":\"L1\""));

        // Now the server holds one follow, S1, which must replace the local L1 rather than join
        // it.
        server.answer("collectionTopicOrderSource/list/page/1/100", "{\"code\":0,\"info\":[{\"topicId\":\"S1\",\"topicName\":\"Server topic\"}]}");
        // Triggers the refresh by code, since there is no drag gesture to perform.
        pull.doPullRefreshing(false, 0);
        // The store must end with exactly one follow, S1, so L1 was dropped, not kept.
        await(() -> JingxuanCollectStore.getCollects().size() == 1 && "S1".equals(JingxuanCollectStore.getCollects().get(0).getTopicId()));
        await(() -> list.getChildCount() > 1 && "Server topic".equals(((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString()));
    }

    /**
     * Builds the detail page for termId through the TERM_ID extra and returns once it has loaded.
     */
    private CardDetailActivity2_ open(String termId) throws Exception {
        CardDetailActivity2_ detail = Robolectric.buildActivity(CardDetailActivity2_.class, new Intent(app, CardDetailActivity2_.class)
                .putExtra("TERM_ID", termId)).setup().get();
        // The scroll view is shown only after the detail answer is parsed, so callers can read
        // fields such as needCode at once.
        await(() -> detail.findViewById(R.id.scrollview) != null && detail.findViewById(R.id.scrollview).isShown());
        return detail;
    }
}
