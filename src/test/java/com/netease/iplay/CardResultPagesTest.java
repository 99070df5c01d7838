/*
 * Drives the three result screens a card detail opens, under Robolectric, with a logged-in
 * LoginServer giving canned JSON replies. Each test builds its activity from an Intent made by
 * result(), or by hand for the scavenged-code screen. It then reads views through text(), clicks
 * buttons and uses await until the view or the server's recorded request shows the effect. setUp
 * logs in, drops today's task cache entry and registers success replies for following a game and
 * completing the credit task, so tests start from those answers unless they override them.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.iplay.boon.ReceiveInfoActivity;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.GameEntity;
import com.netease.iplay.entity.GotGiftPackageEntity;
import com.netease.iplay.entity.TaoHaoEntity;
import com.netease.iplay.leaf.lib.util.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** The pages a card detail opens for its result: claimed code, lottery entry, scavenged code. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CardResultPagesTest {
    /**
     * Game JSON template; result() fills %s with id 5 for ShowSuccessActivity_ and 6 for the other
     * screens, and the follow requests' game_id parameters then carry that id.
     */
    private static final String GAME = "{\"id\":\"%s\",\"name\":\"Game A\",\"cover_pic_url\":\"\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        server.logIn();
        // The cache key includes today's date from AppSettings, so only today's task entry is
        // removed before each test.
        CacheUtil.remove2("TASK_ENTITY_" + AppSettings.getTodayDate());
        server.answer("user/follow_game", "{\"code\":0}");
        server.answer("complete_credit_task", "{\"code\":0,\"info\":{\"credit\":15}}");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The claimed code and password are shown and copied; the game is followed; a share earns its points. */
    @Test
    public void claimedCode() throws Exception {
        // The data field "NUM-1 PW-1" appears split at the space into number and password, and the
        // delay extra "24h" is placed into the activation-deadline text.
        ShowSuccessActivity_ page = Robolectric.buildActivity(ShowSuccessActivity_.class, result(ShowSuccessActivity_.class,
                "{\"data\":\"NUM-1 PW-1\",\"share_card_credit\":15,\"follow_game_hint\":true}", false, "").putExtra("delay", "24h")).setup().get();
        assertEquals("NUM-1", text(page, R.id.giftNum));
        assertEquals("PW-1", text(page, R.id.giftPw));
        assertEquals("请在24h内进行激活，逾期自动公开", text(page, R.id.tvDelay));
        assertEquals("分享给朋友获得15积分", text(page, R.id.shareCode));
        assertEquals("Game A", text(page, R.id.gameTitleText));
        page.findViewById(R.id.copyPwBtn).performClick();
        assertEquals("PW-1", clip());
        page.findViewById(R.id.copyNumBtn).performClick();
        assertEquals("NUM-1", clip());

        page.findViewById(R.id.buttonArea).performClick();
        // Following finishes asynchronously, so the test waits for the follow label to read
        // action_focused before it inspects the recorded request.
        await(() -> page.getString(R.string.action_focused).equals(text(page, R.id.att_text)));
        // game_id=5 is the id result() chose for ShowSuccessActivity_.
        assertTrue(server.request("user/follow_game").endsWith("game_id=5&type=1"));
        page.findViewById(R.id.shareSina).performClick();
        await(() -> server.request("complete_credit_task?task_id=3") != null);

        page.findViewById(R.id.closeDialogBtn).performClick();
        // This non-welfare page leaves result code 0 on close, while the welfare page in the next
        // test ends with -1.
        assertEquals(0, shadowOf(page).getResultCode());
    }

    /** A physical welfare offers exchange, which checks the code and opens the delivery form; a code alone hides the password and copies nothing. */
    @Test
    public void claimedPhysicalWelfare() throws Exception {
        // Answer for the exchange-code check that clicking the exchange button sends for EX-1.
        server.answer("/w_key_query?exchange_code=EX-1", "{\"code\":0,\"info\":{\"exchange_code\":\"EX-1\",\"welfare\":\"Mug\",\"status\":1}}");
        ShowSuccessActivity_ page = Robolectric.buildActivity(ShowSuccessActivity_.class, result(ShowSuccessActivity_.class,
                "{\"data\":\"EX-1\",\"share_card_credit\":0,\"follow_game_hint\":true}", true, "实物")).setup().get();
        // With is_welfare true and the physical type, the number button becomes the exchange
        // action, the password row hides because the data "EX-1" has no second part, and the
        // follow row hides.
        assertEquals(page.getString(R.string.exchangeNow), text(page, R.id.copyNumBtn));
        assertEquals(page.getString(R.string.savedToMyBoon), text(page, R.id.successSaved));
        assertEquals(View.GONE, page.findViewById(R.id.linearPw).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.linearFollow).getVisibility());
        page.findViewById(R.id.copyPwBtn).performClick();
        // The password is empty here, so the copy button only raises the empty-content toast.
        await(() -> "复制内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.copyNumBtn).performClick();
        // The exchange check goes through the server first, so the test waits until an activity is
        // queued before taking it.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ReceiveInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.closeDialogBtn).performClick();
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(page).getResultCode());
    }

    /** The lottery entry shows its seat range and draw time; the game is followed; a share earns its points. */
    @Test
    public void lotteryEntry() throws Exception {
        // seqs is a JSON array held in a string; [3,4] is shown as the range "3-4", while [7,7] in
        // the next test collapses to "7".
        ShowYaohaoSuccessActivity_ page = Robolectric.buildActivity(ShowYaohaoSuccessActivity_.class, result(ShowYaohaoSuccessActivity_.class,
                "{\"seqs\":\"[3,4]\",\"yaohao_end_time_estimated\":\"2030-01-01 20:00\",\"share_card_credit\":0,\"follow_game_hint\":true}", false, "")).setup().get();
        await(() -> "3-4".equals(text(page, R.id.seq)));
        assertEquals("2030-01-01 20:00", text(page, R.id.showTime));
        // share_card_credit 0 leaves the share label without the points suffix that 15 produced in
        // claimedCode.
        assertEquals("分享给朋友", text(page, R.id.shareCode));
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearFollow).getVisibility());
        page.findViewById(R.id.buttonArea).performClick();
        // Waiting for the progress bar to hide as well as for the request makes sure the follow
        // round trip has ended; game_id=6 comes from result().
        await(() -> server.request("user/follow_game") != null && page.findViewById(R.id.progressBarArea).getVisibility() == View.GONE);
        assertTrue(server.request("user/follow_game").endsWith("game_id=6&type=1"));
        page.findViewById(R.id.shareWeixin).performClick();
        await(() -> server.request("complete_credit_task?task_id=3") != null);
    }

    /** The server's follow limit opens the game-management tip; a one-seat entry shows one number; a welfare hides following. */
    @Test
    public void lotteryEntryRules() throws Exception {
        // Overrides setUp's follow answer with code -103, to which the screen responds by showing
        // the fragment tagged alert_dialog.
        server.answer("user/follow_game", "{\"code\":-103,\"info\":\"最多只能关注10个游戏\"}");
        ShowYaohaoSuccessActivity_ page = Robolectric.buildActivity(ShowYaohaoSuccessActivity_.class, result(ShowYaohaoSuccessActivity_.class,
                "{\"seqs\":\"[7,7]\",\"share_card_credit\":5,\"follow_game_hint\":true}", false, "")).setup().get();
        await(() -> "7".equals(text(page, R.id.seq)));
        page.findViewById(R.id.buttonArea).performClick();
        await(() -> page.getSupportFragmentManager().findFragmentByTag("alert_dialog") != null);

        // A virtual-type welfare entry still shows its seat range but hides the follow row.
        ShowYaohaoSuccessActivity_ welfare = Robolectric.buildActivity(ShowYaohaoSuccessActivity_.class, result(ShowYaohaoSuccessActivity_.class,
                "{\"seqs\":\"[1,2]\",\"share_card_credit\":5,\"follow_game_hint\":true}", true, "虚拟")).setup().get();
        await(() -> "1-2".equals(text(welfare, R.id.seq)));
        assertEquals(View.GONE, welfare.findViewById(R.id.linearFollow).getVisibility());
    }

    /** The scavenged code with who claimed it and how many looked; refresh fetches another; copy takes it. */
    @Test
    public void scavengedCode() throws Exception {
        // Reply for the refresh request of term 61, giving a code with no password part.
        server.answer("card/taohao?term_id=61", "{\"code\":0,\"info\":{\"username\":\"Player Two\",\"data\":\"TH-2\",\"use_count\":13}}");
        // The first code arrives through the TAOHAO extra, parsed into TaoHaoEntity, not from the
        // server.
        TaohaoActivity_ page = Robolectric.buildActivity(TaohaoActivity_.class, new Intent(app, TaohaoActivity_.class).putExtra("TERM_ID", "61").putExtra("is_welfare", false)
                .putExtra("TAOHAO", new Gson().fromJson("{\"username\":\"Player One\",\"data\":\"TH-1 PW-1\",\"use_count\":12}", TaoHaoEntity.class))).setup().get();
        await(() -> "TH-1".equals(text(page, R.id.giftNum)));
        assertEquals("PW-1", text(page, R.id.giftPw));
        assertEquals("12人看过", text(page, R.id.hasLook));
        assertEquals(page.getString(R.string.onesGift), text(page, R.id.cardType));

        page.findViewById(R.id.linearRetry).performClick();
        await(() -> "TH-2".equals(text(page, R.id.giftNum)));
        // TH-2 has no password part, so the password row is hidden after refresh.
        assertEquals(View.GONE, page.findViewById(R.id.linearPw).getVisibility());
        assertEquals("Player Two", text(page, R.id.username));
        page.findViewById(R.id.copyNumBtn).performClick();
        assertEquals("TH-2", clip());

        // A non-zero code makes refresh toast the server's info and keep TH-2 on screen.
        server.answer("card/taohao?term_id=61", "{\"code\":105,\"info\":\"No more codes\"}");
        page.findViewById(R.id.linearRetry).performClick();
        await(() -> "No more codes".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("TH-2", text(page, R.id.giftNum));
    }

    /**
     * Builds the extras the claimed-code and lottery screens read: got becomes
     * GotGiftPackageEntity, welfare and type fill is_welfare and welfare_type, and card name, card
     * id and term id are fixed values.
     */
    private Intent result(Class<?> page, String got, boolean welfare, String type) {
        return new Intent(app, page).putExtra("GAME", new Gson().fromJson(String.format(GAME, page == ShowSuccessActivity_.class ? "5" : "6"), GameEntity.class))
                .putExtra("GOT_GIFTPACKAGE", new Gson().fromJson(got, GotGiftPackageEntity.class)).putExtra("CARD_NAME", "Pack").putExtra("CARD_ID", "4")
                .putExtra("TERM_ID", "41").putExtra("is_welfare", welfare).putExtra("welfare_type", type);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Reads the clipboard text left by the last copy button.
     */
    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }
}
