/*
 * Starts screens directly with the intent extras their code reads, using a LoginServer to answer
 * their requests. It checks the games list and following, a failed list and its retry, card
 * rating, term picking and placeholder pages. gamesFollow is the only test that logs in; the
 * others run as a guest.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.iplay.entity.TermEntity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Screens nothing in the app opens, started by the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeadScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Logged in: all games with the followed one marked; following another posts it. */
    @Test
    public void gamesFollow() throws Exception {
        server.logIn();
        // Three sections with one game each; Game C's id is "3.0", yet the follow request below
        // carries game_id=3.
        server.answer("game/list", "{\"code\":0,\"info\":{\"ntes_games\":[{\"id\":\"1\",\"name\":\"Game A\",\"is_mobile_game\":true}],"
                + "\"special_zone_games\":[{\"id\":\"2\",\"name\":\"Game B\",\"is_mobile_game\":true,\"cover_pic_url\":\"http://img.example/b.png\"}],"
                + "\"chosen_games\":[{\"id\":\"3.0\",\"name\":\"Game C\",\"is_mobile_game\":false}]}}");
        // GET and POST to the same follow URL get separate answers: the GET lists Game B as
        // followed, and the POST accepts a new follow.
        server.answer("GET http://cards.example/ka/api/app/user/follow_game", "{\"code\":0,\"info\":[{\"id\":\"2\",\"name\":\"Game B\",\"is_mobile_game\":true}]}");
        server.answer("POST http://cards.example/ka/api/app/user/follow_game", "{\"code\":0}");
        GamesActivity_ games = Robolectric.buildActivity(GamesActivity_.class, new Intent(app, GamesActivity_.class)).setup().get();
        ListView list = games.listView;
        // Rows appear in section order, so row 1 is Game B, shown as followed, and row 2 is Game
        // C.
        await(() -> list.getChildCount() == 3);
        assertEquals("Game C", ((TextView) list.getChildAt(2).findViewById(R.id.gameTitleText)).getText().toString());
        assertEquals("已关注", ((TextView) list.getChildAt(1).findViewById(R.id.att_text)).getText().toString());

        View row = list.getChildAt(2);
        row.findViewById(R.id.buttonArea).performClick();
        await(() -> "已关注".equals(((TextView) row.findViewById(R.id.att_text)).getText().toString()));
        assertTrue(server.request("POST http://cards.example/ka/api/app/user/follow_game").endsWith("game_id=3&type=1"));
    }

    /** A failed list shows the retry view; retrying loads it. */
    @Test
    public void gamesRetry() throws Exception {
        // Error code -1 makes the screen show tryAgainView instead of the list.
        server.answer("game/list", "{\"code\":-1,\"info\":\"busy\"}");
        GamesActivity_ games = Robolectric.buildActivity(GamesActivity_.class, new Intent(app, GamesActivity_.class)).setup().get();
        await(() -> games.tryAgainView.isShown());
        server.answer("game/list", "{\"code\":0,\"info\":{\"ntes_games\":[{\"id\":\"1\",\"name\":\"Game A\",\"is_mobile_game\":true}]}}");
        games.tryAgainView.performClick();
        // Waiting for both the single row and the shown main body confirms the retry replaced the
        // error view.
        await(() -> games.listView.getChildCount() == 1 && games.mainBody.isShown());
    }

    /** Four stars post rate 8 for the card; success closes the page, a closed network is told. */
    @Test
    public void rateCard() throws Exception {
        // Code 1001 first makes submit show the closed-network toast, whose text sits in the
        // toast's own textErrmsg view.
        server.answer("rate_card", "{\"code\":1001}");
        MarkActivity_ mark = Robolectric.buildActivity(MarkActivity_.class, new Intent(app, MarkActivity_.class).putExtra("CARD_ID", "44")).setup().get();
        // Four stars post rate=8, twice the star count.
        mark.findViewById(R.id.star4).performClick();
        mark.findViewById(R.id.submit).performClick();
        await(() -> ShadowToast.getLatestToast() != null && "传送门已经关闭，请尝试连接网络".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textErrmsg)).getText().toString()));
        // card_id=44 comes from the CARD_ID extra.
        assertTrue(server.request("rate_card").endsWith("card_id=44&rate=8"));

        server.answer("rate_card", "{\"code\":0}");
        mark.findViewById(R.id.submit).performClick();
        // Once the answer is changed to code 0, a second submit finishes the page.
        await(() -> mark.isFinishing());
    }

    /** The terms of a card are listed by state; picking one returns its id. */
    @Test
    public void pickTerm() throws Exception {
        // Row 0 (time_status 501, gotten_status 511) expects the claimed label, row 1 (500) its
        // begin_time, and row 2 (502) the ended label.
        TermEntity[] terms = new Gson().fromJson("[{\"id\":71,\"seq\":12,\"time_status\":501,\"gotten_status\":511},"
                + "{\"id\":70,\"seq\":11,\"time_status\":500,\"gotten_status\":510,\"begin_time\":\"05-01 10:00\"},{\"id\":69,\"seq\":10,\"time_status\":502}]", TermEntity[].class);
        TermActivity_ pick = Robolectric.buildActivity(TermActivity_.class, new Intent(app, TermActivity_.class)
                .putExtra("CARD_NAME", "Claim pack").putExtra("TERMS", new ArrayList<>(Arrays.asList(terms)))).setup().get();
        ListView list = pick.listView;
        ShadowLooper.idleMainLooper();
        assertEquals("Claim pack", pick.titleView.getText().toString());
        // Seq 12 is shown as a written-out period label, not as the digits.
        assertEquals("第十二期", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        assertEquals("已领", ((TextView) list.getChildAt(0).findViewById(R.id.statusInfo)).getText().toString());
        assertEquals("05-01 10:00", ((TextView) list.getChildAt(1).findViewById(R.id.statusText)).getText().toString());
        assertEquals("已结束", ((TextView) list.getChildAt(2).findViewById(R.id.statusText)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // Row 1 is term 70, returned as an int TERM_ID with RESULT_OK.
        assertEquals(70, shadowOf(pick).getResultIntent().getIntExtra("TERM_ID", 0));
        assertTrue(pick.isFinishing());
    }

    /** The placeholder pages open; the coming-soon page closes by its button, the nickname hint by a touch. */
    @Test
    public void placeholderPages() throws Exception {
        QingqidaiActivity_ soon = Robolectric.buildActivity(QingqidaiActivity_.class, new Intent(app, QingqidaiActivity_.class)).setup().get();
        soon.findViewById(R.id.closeBtn).performClick();
        assertTrue(soon.isFinishing());
        // CommentActivity is only checked to start and have a window.
        assertTrue(Robolectric.buildActivity(CommentActivity.class, new Intent(app, CommentActivity.class)).setup().get().getWindow() != null);
        SetGentieNameDialogActivity hint = Robolectric.buildActivity(SetGentieNameDialogActivity.class,
                new Intent(app, SetGentieNameDialogActivity.class)).setup().get();
        // A single ACTION_DOWN at 0,0 is enough to finish the nickname hint.
        hint.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(hint.isFinishing());
    }
}
