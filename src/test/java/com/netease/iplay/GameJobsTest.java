/*
 * Exercises the followed-games screens reached from the gift centre in Robolectric, against a
 * LoginServer that setUp logs in. setUp also answers the recommended card list with an empty list
 * and empties AttentionCache, the follow state the screens read and update, so each test starts
 * with no followed game. Each test registers answers for the follow, card, recommended, search or
 * detail requests. It then drives clicks, broadcasts or direct loads, and checks both the views
 * and the requests the server recorded. Helpers open activities, read a view's text, and build
 * AttentionEntity objects and game JSON.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.cache2.SearchCache;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshListView;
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

/** The games followed from the gift centre: card feed, recommended games, search, my games, game detail. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GameJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        server.answer("recommend_card_list", "{\"code\":0,\"info\":[]}");
        // AttentionCache is static and outlives each activity, so it is reset here before any
        // screen reads it.
        AttentionCache.replaceAll(new ArrayList<AttentionEntity>());
        server.logIn();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The gift centre's follow button opens the followed games' cards; a card opens its detail; the add icon offers games to follow. */
    @Test
    public void followedGamesCardsAndFollowMore() throws Exception {
        // The match text ends in " HTTP", so it fits only a request line whose path stops at
        // user/follow_game. Follow and unfollow calls in the later tests are answered through the
        // same key.
        server.answer("user/follow_game HTTP", "{\"code\":0,\"info\":[" + game("3", "Game A", false) + "," + game("4", "Game B", true) + "]}");
        server.answer("follow_game_card_list", "{\"code\":0,\"info\":[{\"id\":31,\"card_name\":\"Starter pack\",\"game\":{\"name\":\"Game A\"}},"
                + "{\"id\":32,\"card_name\":\"Mobile pack\",\"game\":{\"name\":\"Game B\"}}]}");
        // Game 9 is turned into an already followed game by rewriting the is_follow_game flag
        // inside the JSON string that game() builds.
        StringBuilder games = new StringBuilder(game("9", "Followed", false).replace("\"is_follow_game\":false", "\"is_follow_game\":true"));
        for (int i = 1; i <= 8; i++) {
            // This adds ids "11" to "18". Every even i is a mobile game, so Game 1 (id 11) is not
            // a mobile game and its follow request at the end is sent as game_id=11.
            games.append(",").append(game("" + (10 + i), "Game " + i, i % 2 == 0));
        }
        server.answer("default_fav_list", "{\"code\":0,\"info\":[" + games + "]}");
        AttentionGameActivity_ feed = open(AttentionGameActivity_.class, giftCentreFollow());
        ListView list = ((CardPullToRefreshListView) feed.findViewById(R.id.myLv)).getRefreshableView();
        await(() -> list.getChildCount() == 2);
        // The card title joins the game name and the card name with two spaces, for example "Game
        // A" and "Starter pack".
        assertEquals("Game A  Starter pack", text(list.getChildAt(0), R.id.textViewTitle));
        assertEquals("Game B  Mobile pack", text(list.getChildAt(1), R.id.textViewTitle));
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Position 1 is the second card, so its id 32 is passed on as the string extra TERM_ID.
        assertEquals("32", shadowOf(feed).getNextStartedActivity().getStringExtra("TERM_ID"));

        feed.findViewById(R.id.ivAddGame).performClick();
        DefaultGameActivity_ more = open(DefaultGameActivity_.class, shadowOf(feed).getNextStartedActivity());
        ListView offered = (ListView) more.findViewById(R.id.lvGame);
        // The offered list is loaded asynchronously from the default_fav_list answer; the first
        // row shown is Game 1, not the followed game 9.
        await(() -> offered.getChildCount() == 7);
        assertEquals("Game 1", text(offered.getChildAt(0), R.id.gameTitleText));
        offered.getChildAt(0).findViewById(R.id.buttonArea).performClick();
        // The row's label changes to the followed text only after the follow call returns.
        await(() -> "已关注".equals(text(offered.getChildAt(0), R.id.att_text)));
        // A follow of a non-mobile game is sent as game_id with type=1; unfollows elsewhere use
        // type=2, and mobile games use mobile_game_id.
        assertTrue(server.request("game_id=11&type=1") != null);
        // The second argument matches Game 1's mobile flag, false, so the cache keys a game by id
        // together with that flag.
        assertTrue(AttentionCache.exists("11", false));
    }

    /** States: no followed game asks for no cards; followed games without cards; a failed card list offers a retry. */
    @Test
    public void followedGamesStates() throws Exception {
        server.answer("user/follow_game HTTP", "{\"code\":0,\"info\":[]}");
        AttentionGameActivity_ feed = open(AttentionGameActivity_.class, giftCentreFollow());
        // An empty follow list shows rlNoGame.
        await(() -> feed.findViewById(R.id.rlNoGame).isShown());
        // A null record means no card-list request was ever sent when nothing is followed.
        assertNull(server.request("follow_game_card_list"));

        server.answer("user/follow_game HTTP", "{\"code\":0,\"info\":[" + game("3", "Game A", false) + "]}");
        server.answer("follow_game_card_list", "{\"code\":0,\"info\":[]}");
        // This broadcast makes the open feed reload the follow list and then the cards, which is
        // how each later state is reached.
        app.sendBroadcast(new Intent("com.netease.iplay.EVENT_ATTENTIONCHANGES_CHANGE"));
        await(() -> feed.findViewById(R.id.llnoCard).isShown() && !feed.findViewById(R.id.rlNoGame).isShown());

        // A 500 status with a non-JSON body counts as a failed card list and must bring up the
        // retry view.
        server.answer("follow_game_card_list", "busy").setResponseCode(500);
        app.sendBroadcast(new Intent("com.netease.iplay.EVENT_ATTENTIONCHANGES_CHANGE"));
        await(() -> feed.findViewById(R.id.tryAgainView).isShown());
    }

    /** A refresh after a failed card list drops the retry view; a later one without cards drops the cards shown. */
    @Test
    public void followedGamesRefreshDropsRetryViewAndStaleCards() throws Exception {
        server.answer("user/follow_game HTTP", "{\"code\":0,\"info\":[" + game("3", "Game A", false) + "]}");
        server.answer("follow_game_card_list", "busy").setResponseCode(500);
        AttentionGameActivity_ feed = open(AttentionGameActivity_.class, giftCentreFollow());
        await(() -> feed.findViewById(R.id.tryAgainView).isShown());
        server.answer("follow_game_card_list", "{\"code\":0,\"info\":[{\"id\":31,\"card_name\":\"Starter pack\",\"game\":{\"name\":\"Game A\"}}]}");
        app.sendBroadcast(new Intent("com.netease.iplay.EVENT_ATTENTIONCHANGES_CHANGE"));
        ListView list = ((CardPullToRefreshListView) feed.findViewById(R.id.myLv)).getRefreshableView();
        // One card row appearing shows the refresh that followed the failure loaded the card list
        // again.
        await(() -> list.getChildCount() == 1);
        assertTrue(!feed.findViewById(R.id.tryAgainView).isShown());
        server.answer("follow_game_card_list", "{\"code\":0,\"info\":[]}");
        app.sendBroadcast(new Intent("com.netease.iplay.EVENT_ATTENTIONCHANGES_CHANGE"));
        await(() -> feed.findViewById(R.id.llnoCard).isShown());
        // The adapter must hold no card rows once headers and footers are taken away, so stale
        // cards are dropped and not just hidden.
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /** G2 follow rules: ten followed games stop an eleventh before any request; a failed answer puts the button back; a followed game is unfollowed; the server's limit is told too. */
    @Test
    public void followRules() throws Exception {
        // Ten followed mobile games with ids "100" to "109" fill the cache up to the limit the
        // follow screen enforces.
        ArrayList<AttentionEntity> followed = new ArrayList<AttentionEntity>();
        for (int i = 0; i < 10; i++) {
            followed.add(entity("" + (100 + i), true));
        }
        AttentionCache.replaceAll(followed);
        // game() always sends is_follow_game false, so Game Y's followed label at row 1 can only
        // come from its id 100 being in the cache.
        server.answer("default_fav_list", "{\"code\":0,\"info\":[" + game("21", "Game X", false) + "," + game("100", "Game Y", true) + "]}");
        DefaultGameActivity_ more = open(DefaultGameActivity_.class, new Intent(app, DefaultGameActivity_.class));
        ListView offered = (ListView) more.findViewById(R.id.lvGame);
        await(() -> offered.getChildCount() == 2);
        assertEquals("已关注", text(offered.getChildAt(1), R.id.att_text));
        // At ten followed games, a tap on Game X must show the alert and keep the follow label,
        // and no type=1 request may be sent.
        offered.getChildAt(0).findViewById(R.id.buttonArea).performClick();
        await(() -> more.getSupportFragmentManager().findFragmentByTag("alert_dialog") != null);
        assertEquals("关注", text(offered.getChildAt(0), R.id.att_text));
        assertNull(server.request("type=1"));
        ((DialogFragment) more.getSupportFragmentManager().findFragmentByTag("alert_dialog")).getDialog().findViewById(R.id.dialogbtn_all).performClick();
        await(() -> more.getSupportFragmentManager().findFragmentByTag("alert_dialog") == null);

        // Code -2 makes the unfollow fail.
        server.answer("user/follow_game HTTP", "{\"code\":-2,\"info\":\"busy\"}");
        offered.getChildAt(1).findViewById(R.id.buttonArea).performClick();
        // The wait needs both the recorded unfollow and the row's att view shown again, so the
        // label is read after the reply was handled.
        await(() -> server.request("mobile_game_id=100&type=2") != null && offered.getChildAt(1).findViewById(R.id.att).isShown());
        assertEquals("已关注", text(offered.getChildAt(1), R.id.att_text));
        // The failure left the cache untouched, so it still holds ten games and the label is back
        // to followed.
        assertEquals(10, AttentionCache.countAll());

        server.answer("user/follow_game HTTP", "{\"code\":0}");
        offered.getChildAt(1).findViewById(R.id.buttonArea).performClick();
        await(() -> "关注".equals(text(offered.getChildAt(1), R.id.att_text)) && offered.getChildAt(1).findViewById(R.id.att).isShown());
        // With code 0 the unfollow of Game Y succeeds and the cache drops from 10 to 9.
        assertEquals(9, AttentionCache.countAll());

        // the server's own limit answer is told the same way
        server.answer("user/follow_game HTTP", "{\"code\":-103,\"info\":\"最多只能关注10个游戏\"}");
        // With nine followed, the local limit no longer blocks, so the request is sent and only
        // the server's -103 answer brings up the same alert.
        offered.getChildAt(0).findViewById(R.id.buttonArea).performClick();
        await(() -> more.getSupportFragmentManager().findFragmentByTag("alert_dialog") != null);
        assertTrue(server.request("game_id=21&type=1") != null);
        assertEquals(9, AttentionCache.countAll());

        // a row recycled for another game while its follow is sent keeps that game's state
        ((DialogFragment) more.getSupportFragmentManager().findFragmentByTag("alert_dialog")).dismiss();
        server.answer("user/follow_game HTTP", "{\"code\":0}");
        // getView is called on the list's own adapter to reproduce a row view being reused while
        // its request is pending.
        ListAdapter games = offered.getAdapter();
        View recycled = games.getView(0, null, offered);
        recycled.findViewById(R.id.buttonArea).performClick();
        // The view that started Game X's follow is rebound to Game Y, which is unfollowed by now.
        games.getView(1, recycled, offered);
        // When the follow returns, the cache reaches 10 and the on-screen Game X row shows
        // followed. The reused view, now for Game Y, must still show the follow label, so the
        // reply is applied to the game and not to the view that sent it.
        await(() -> AttentionCache.countAll() == 10 && "已关注".equals(text(offered.getChildAt(0), R.id.att_text)));
        assertEquals("关注", text(recycled, R.id.att_text));
    }

    /** Search from the recommended games; the keyword is kept in the history; a result opens its game. */
    @Test
    public void searchGames() throws Exception {
        server.answer("default_fav_list", "{\"code\":0,\"info\":[]}");
        server.answer("search?keyword=Star", "{\"code\":0,\"info\":[" + game("41", "Star One", false) + "," + game("42", "Star Two", true) + "]}");
        // The "None" search gets an empty result, which must show the no-content view.
        server.answer("search?keyword=None", "{\"code\":0,\"info\":[]}");
        DefaultGameActivity_ more = open(DefaultGameActivity_.class, new Intent(app, DefaultGameActivity_.class));
        more.findViewById(R.id.tvSearch).performClick();
        SearchGameActivity_ search = open(SearchGameActivity_.class, shadowOf(more).getNextStartedActivity());
        EditText input = (EditText) search.findViewById(R.id.editTextKey);
        ListView results = (ListView) search.findViewById(R.id.listView);
        input.setText("None");
        // After text is entered, textViewCancle runs the search.
        search.findViewById(R.id.textViewCancle).performClick();
        await(() -> search.findViewById(R.id.loading_view_no_content).isShown());
        // The padded keyword is still answered by the "keyword=Star" entry and stored as "Star",
        // so it is trimmed before being sent and kept.
        input.setText(" Star ");
        search.findViewById(R.id.textViewCancle).performClick();
        await(() -> results.getChildCount() == 2);
        assertEquals("Star Two", text(results.getChildAt(1), R.id.gameTitleText));
        results.getChildAt(1).performClick();
        // Tapping the second result passes that game's entity, id "42", as the GAME extra.
        assertEquals("42", ((AttentionEntity) shadowOf(search).getNextStartedActivity().getSerializableExtra("GAME")).getId());

        search.findViewById(R.id.delete).performClick();
        ListView history = (ListView) search.findViewById(R.id.lvSearch);
        // The delete button brings back the history with both keywords, the latest search "Star"
        // first.
        await(() -> history.getChildCount() == 2);
        assertEquals("Star", ((TextView) history.getChildAt(0).findViewById(R.id.tvKeyword)).getText().toString());
        search.findViewById(R.id.tvClear).performClick();
        // Clearing empties the recent keywords that findRecent("1") reads.
        assertEquals(0, SearchCache.findRecent("1").size());
    }

    /** My games from the recommended games; a game is unfollowed in edit mode; another opens its detail with its cards and follow toggle. */
    @Test
    public void myGamesAndDetail() throws Exception {
        server.answer("default_fav_list", "{\"code\":0,\"info\":[]}");
        server.answer("user/follow_game HTTP", "{\"code\":0,\"info\":[" + game("3", "Game A", false) + "," + game("4", "Game B", true) + "]}");
        // Game 3 is not a mobile game, so its detail request carries is_mobile_game=0. Card 51's
        // list_status yields the label checked below, and card 52 shows its percent 37 as "37%".
        server.answer("detail?game_id=3&is_mobile_game=0", "{\"code\":0,\"info\":{\"id\":\"3\",\"name\":\"Game A\",\"is_follow_game\":true,\"terms\":["
                + "{\"id\":51,\"card_name\":\"Lucky pack\",\"list_status\":610},{\"id\":52,\"card_name\":\"Plain pack\",\"list_status\":1,\"percent\":37}]}}");
        DefaultGameActivity_ more = open(DefaultGameActivity_.class, new Intent(app, DefaultGameActivity_.class));
        more.findViewById(R.id.tvMyGame).performClick();
        MyGamesActivity_ mine = open(MyGamesActivity_.class, shadowOf(more).getNextStartedActivity());
        ListView list = (ListView) mine.findViewById(R.id.listView);
        await(() -> list.getChildCount() == 2);
        // rightBtn turns on edit mode, where each row's del button unfollows that game.
        mine.findViewById(R.id.rightBtn).performClick();
        list.getChildAt(1).findViewById(R.id.del).performClick();
        await(() -> list.getChildCount() == 1);
        // Game B is a mobile game, so its unfollow is sent as mobile_game_id=4 with type=2 and its
        // row leaves the list.
        assertTrue(server.request("mobile_game_id=4&type=2") != null);
        // Edit mode is turned off again before the item click, which then opens the detail of the
        // remaining game.
        mine.findViewById(R.id.rightBtn).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);

        GameDetailActivity2_ detail = open(GameDetailActivity2_.class, shadowOf(mine).getNextStartedActivity());
        ListView cards = ((PullToRefreshListView) detail.findViewById(R.id.myPullToRefreshListView)).getRefreshableView();
        await(() -> cards.getChildCount() == 2);
        assertEquals("Game A", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        assertEquals("摇号", text(cards.getChildAt(0), R.id.tvCard));
        assertEquals("37%", text(cards.getChildAt(1), R.id.tvCard));
        // The follow toggle sits outside the card list, so its label is looked up from the
        // window's decor view.
        assertEquals("已关注", text(detail.getWindow().getDecorView(), R.id.att_text));
        detail.findViewById(R.id.att).performClick();
        await(() -> "关注".equals(text(detail.getWindow().getDecorView(), R.id.att_text)));
        // The detail's toggle unfollows the non-mobile game 3 with game_id=3 and type=2.
        assertTrue(server.request("game_id=3&type=2") != null);
        cards.getChildAt(0).performClick();
        assertEquals("51", shadowOf(detail).getNextStartedActivity().getStringExtra("TERM_ID"));
    }

    /** A refresh that brings cards to a game that had none hides the no-card view. */
    @Test
    public void gameDetailRefreshSwapsNoCardViewAndCards() throws Exception {
        String detail = "detail?game_id=7&is_mobile_game=0";
        server.answer(detail, "{\"code\":0,\"info\":{\"id\":\"7\",\"name\":\"Game C\",\"terms\":[]}}");
        // The GAME extra holds a non-mobile game with id 7, matching the detail key's
        // is_mobile_game=0.
        GameDetailActivity2_ page = open(GameDetailActivity2_.class, new Intent(app, GameDetailActivity2_.class).putExtra("GAME", entity("7", false)));
        ListView cards = ((PullToRefreshListView) page.findViewById(R.id.myPullToRefreshListView)).getRefreshableView();
        await(() -> page.findViewById(R.id.llnoCard).isShown());
        server.answer(detail, "{\"code\":0,\"info\":{\"id\":\"7\",\"name\":\"Game C\",\"terms\":[{\"id\":71,\"card_name\":\"Pack\",\"list_status\":1,\"percent\":5}]}}");
        // loadDetail is called directly so the second answer replaces the empty card list.
        page.loadDetail();
        await(() -> cards.getChildCount() == 1);
        // The no-card view must hide once a card row is shown.
        assertTrue(!page.findViewById(R.id.llnoCard).isShown());
    }

    /**
     * Opens the gift centre, taps its follow entry, checks that the started intent targets
     * AttentionGameActivity_, and returns it so the caller builds that activity from it.
     */
    private Intent giftCentreFollow() throws Exception {
        CardViewActivity_ centre = Robolectric.buildActivity(CardViewActivity_.class, new Intent(app, CardViewActivity_.class)).setup().get();
        centre.findViewById(R.id.focuscard).performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(AttentionGameActivity_.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Builds the activity and runs it through setup() to resume.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only the id and the mobile flag are set, the two values the cache checks and the follow and
     * detail requests send.
     */
    private static AttentionEntity entity(String id, boolean mobile) {
        AttentionEntity entity = new AttentionEntity();
        entity.setId(id);
        entity.setIs_mobile_game(mobile);
        return entity;
    }

    /**
     * Always emits is_follow_game false; callers that need a followed game rewrite that text.
     */
    private static String game(String id, String name, boolean mobile) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"is_mobile_game\":" + mobile + ",\"is_follow_game\":false}";
    }
}
