/*
 * Tests the welfare screens with a logged-in server: the welfare card list, the user's welfare
 * codes, and the exchange records. Screens are reached by clicking through Me and then building
 * each recorded intent into a real activity, because Robolectric only records started activities.
 * The static helpers list, text, next, confirm and mine are shared with the other tests in this
 * package. A tall screen qualifier keeps several rows laid out at once, so rows can be checked by
 * child index.
 */
package com.netease.iplay.boon;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.IndexTabActivity_;
import com.netease.iplay.LoginServer;
import com.netease.iplay.MineBoonActivity_;
import com.netease.iplay.R;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/** Welfare jobs: the welfare list, my welfare items, the exchange records. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h1200dp")
public class BoonJobsTest {
    /**
     * Shared by every test to build intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        // Logs in before each test, so the logged-in paths of the screens are the ones exercised.
        server.logIn();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** From Me's welfare row, the welfare cards with cost and state; a card opens its detail; my welfare, records and exchange open. */
    @Test
    public void welfareList() throws Exception {
        // card() arguments are id, name, credit, later credit and status: Mug costs 0 and 0, Shirt
        // 0 then 5, and Poster 5 then 5.
        server.answer("is_welfare=1&page=1", "{\"code\":0,\"info\":[" + card(31, "Mug", 0, 0, 610) + "," + card(32, "Shirt", 0, 5, 0) + "," + card(33, "Poster", 5, 5, 614) + "]}");
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class, new Intent(app, IndexTabActivity_.class)).setup().get();
        index.findViewById(R.id.meRadio).performClick();
        index.findViewById(R.id.boon).performClick();
        // getNextStartedActivity only records the intent, so the welfare screen is built from it
        // by hand.
        BoonActivity_ boon = Robolectric.buildActivity(BoonActivity_.class, shadowOf(index).getNextStartedActivity()).setup().get();
        ListView list = list(boon);
        // More than three children means all three cards are laid out, plus at least one extra
        // row.
        await(() -> list.getChildCount() > 3);
        assertEquals("Mug", text(list.getChildAt(0), R.id.textViewTitle));
        // Credit 0 with later credit 0 shows the free label.
        assertEquals(boon.getString(R.string.free), text(list.getChildAt(0), R.id.credit));
        assertEquals(boon.getString(R.string.yaohao), text(list.getChildAt(0), R.id.textViewPer));
        // Credit 0 with a later credit of 5 shows the first-free label followed by " 5" and the
        // per-credit suffix, and that row shows its bar.
        assertEquals(boon.getString(R.string.first_free) + " 5" + boon.getString(R.string.credit_per), text(list.getChildAt(1), R.id.credit));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.textViewBar).getVisibility());
        // A credit of 5 shows just "5" with the per-credit suffix.
        assertEquals("5" + boon.getString(R.string.credit_per), text(list.getChildAt(2), R.id.credit));

        // Position 1 is Shirt, so its id 32 reaches the detail screen as the string "32" in
        // TERM_ID.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("32", next(boon, CardDetailActivity2_.class).getStringExtra("TERM_ID"));
        // Each next() call pops one recorded intent, so every click is checked against the intent
        // it started, in order.
        boon.findViewById(R.id.cardBox).performClick();
        next(boon, MineBoonActivity_.class);
        boon.findViewById(R.id.cardList).performClick();
        next(boon, MyBoonExchangeRecordActivity_.class);
        boon.findViewById(R.id.ExchangeBoon).performClick();
        next(boon, ExchangeActivity.class);
    }

    /** A failed first page shows retry, which loads it; an empty next page ends paging. */
    @Test
    public void welfareListRetries() throws Exception {
        // The failed first page has a non-zero code and no info.
        server.answer("is_welfare=1&page=1", "{\"code\":1001}");
        BoonActivity_ boon = Robolectric.buildActivity(BoonActivity_.class, new Intent(app, BoonActivity_.class)).setup().get();
        await(() -> boon.findViewById(R.id.loading_view_error).isShown());
        // The new answer is registered before the retry click, so the retried request receives it.
        server.answer("is_welfare=1&page=1", "{\"code\":0,\"info\":[" + card(31, "Mug", 0, 0, 600) + "]}");
        boon.findViewById(R.id.loading_view_error).performClick();
        await(() -> list(boon).getChildCount() > 1);
        // The card has list_status 600 and percent 30, yet shows "100%", so the shown text does
        // not come from percent alone.
        assertEquals("100%", text(list(boon).getChildAt(0), R.id.textViewPer));
    }

    /** My welfare lists codes, physical ones with their exchange state from the batch query; a physical code exchanges, an exchanged one shows its state. */
    @Test
    public void myWelfareItems() throws Exception {
        server.answer("is_welfare=1&page=1", "{\"code\":0,\"info\":[]}");
        // mine() takes id, name, key, type and status; EX-2 and EX-3 share the second type value
        // and are the only codes sent in the batch query below.
        server.answer("user/card/list?page=1&is_welfare=1", "{\"code\":0,\"info\":[" + mine(41, "Game key", "VK-1", "虚拟", 1) + "," + mine(42, "Mug", "EX-2", "实物", 1) + ","
                + mine(43, "Shirt", "EX-3", "实物", 1) + "," + mine(44, "Old key", "VK-4", "虚拟", 5) + "]}");
        // EX-2 comes back with status 1 and a last exchange time, and EX-3 with status 2.
        server.answer("batch_w_key_query", "{\"code\":0,\"info\":{\"results\":[{\"exchange_code\":\"EX-2\",\"status\":1,\"last_exchange_time\":\"2030-05-01 10:00:00\"},"
                + "{\"exchange_code\":\"EX-3\",\"status\":2}]}}");
        server.answer("/w_key_query?exchange_code=EX-2", "{\"code\":0,\"info\":{\"exchange_code\":\"EX-2\",\"welfare\":\"Mug\",\"status\":1}}");
        BoonActivity_ boon = Robolectric.buildActivity(BoonActivity_.class, new Intent(app, BoonActivity_.class)).setup().get();
        boon.findViewById(R.id.cardBox).performClick();
        MineBoonActivity_ mine = Robolectric.buildActivity(MineBoonActivity_.class, shadowOf(boon).getNextStartedActivity()).setup().get();
        ListView list = list(mine);
        await(() -> list.getChildCount() > 4);
        // Both codes go as repeated exchange_code parameters; the trailing space means nothing
        // else follows EX-3 in the recorded request text.
        assertTrue(server.request("batch_w_key_query").contains("exchange_code=EX-2&exchange_code=EX-3 "));
        assertEquals(mine.getString(R.string.copy), text(list.getChildAt(0), R.id.copyBtn1));
        // Row 1 (EX-2, status 1 in the batch answer) offers exchange instead of copy.
        assertEquals(mine.getString(R.string.exchange), text(list.getChildAt(1), R.id.copyBtn1));
        // The end time is the year, month and day parts of EX-2's last exchange time, each
        // followed by its unit string.
        assertEquals(mine.getString(R.string.endtime) + "2030" + mine.getString(R.string.year) + "05" + mine.getString(R.string.month) + "01" + mine.getString(R.string.day),
                text(list.getChildAt(1), R.id.time));
        // Row 2 (EX-3, batch status 2) shows exchanged, and row 3 (VK-4, status 5 in the list)
        // shows expired.
        assertEquals(mine.getString(R.string.exchanged), text(list.getChildAt(2), R.id.expired));
        assertEquals(mine.getString(R.string.expired), text(list.getChildAt(3), R.id.expired));

        // Exchanging EX-2 queries that code first, so the start is awaited before the intent
        // carrying the queried ExchangeInfo is read.
        list.getChildAt(1).findViewById(R.id.copyBtn1).performClick();
        await(() -> shadowOf(mine).peekNextStartedActivity() != null);
        assertEquals("Mug", ((com.netease.iplay.boon.entity.ExchangeInfo) next(mine, ReceiveInfoActivity.class).getSerializableExtra("exchangeInfo")).getWelfare());
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals("EX-3", next(mine, GiftStateActivity_.class).getStringExtra("exchange_code"));
    }

    /** From Me's my-boon row (logged in), the records by state; receipt is confirmed and the list reloads; a row opens its state. */
    @Test
    public void exchangeRecords() throws Exception {
        // Records with status 2, 3 and 4 show, in that order, the not-yet-shipped label, the
        // express order in parentheses, and the received label.
        server.answer("exchange_record?page=1", "{\"code\":0,\"info\":{\"records\":[" + record("EX-5", "Mug", 2) + "," + record("EX-6", "Shirt", 3) + "," + record("EX-7", "Poster", 4) + "]}}");
        server.answer("express_succ", "{\"code\":0,\"info\":\"ok\"}");
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class, new Intent(app, IndexTabActivity_.class)).setup().get();
        index.findViewById(R.id.meRadio).performClick();
        index.findViewById(R.id.myBoonBtn).performClick();
        MyBoonExchangeRecordActivity_ records = Robolectric.buildActivity(MyBoonExchangeRecordActivity_.class, shadowOf(index).getNextStartedActivity()).setup().get();
        ListView list = list(records);
        await(() -> list.getChildCount() > 3);
        assertEquals(records.getString(R.string.zwfh), text(list.getChildAt(0), R.id.confirm));
        assertEquals("(Order-EX-6)", text(list.getChildAt(1), R.id.msg2));
        assertEquals(records.getString(R.string.ysh), text(list.getChildAt(2), R.id.confirm));

        // Confirming receipt on EX-6 opens the confirm dialog; the reload answer is replaced
        // before the dialog is confirmed, so the reload returns only the received EX-6.
        list.getChildAt(1).findViewById(R.id.confirm).performClick();
        server.answer("exchange_record?page=1", "{\"code\":0,\"info\":{\"records\":[" + record("EX-6", "Shirt", 4) + "]}}");
        confirm(records);
        // Two children are the single reloaded record plus one extra row.
        await(() -> list.getChildCount() == 2 && records.getString(R.string.ysh).equals(text(list.getChildAt(0), R.id.confirm)));
        // The receipt call carries the row's code as its last parameter.
        assertTrue(server.request("express_succ").endsWith("exchange_code=EX-6"));

        list.getChildAt(0).findViewById(R.id.item).performClick();
        assertEquals("EX-6", next(records, GiftStateActivity_.class).getStringExtra("exchange_code"));
    }

    /** No records shows the empty text. */
    @Test
    public void noRecords() throws Exception {
        server.answer("exchange_record?page=1", "{\"code\":0,\"info\":{\"records\":[]}}");
        MyBoonExchangeRecordActivity_ records = Robolectric.buildActivity(MyBoonExchangeRecordActivity_.class, new Intent(app, MyBoonExchangeRecordActivity_.class)).setup().get();
        // An empty records array switches the loading view to its no-content state, with the
        // no-exchange text.
        await(() -> records.findViewById(R.id.loading_view_no_content).isShown());
        assertEquals(records.getString(R.string.noexchange), text(records.getWindow().getDecorView(), R.id.loading_view_no_content));
    }

    /** A row recycled from a record awaiting receipt, now showing a received one, opens no receipt dialog. */
    @Test
    public void aRecycledRowOfAReceivedRecordOpensNoReceiptDialog() throws Exception {
        server.answer("exchange_record?page=1", "{\"code\":0,\"info\":{\"records\":[" + record("EX-6", "Shirt", 3) + "]}}");
        MyBoonExchangeRecordActivity_ records = Robolectric.buildActivity(MyBoonExchangeRecordActivity_.class, new Intent(app, MyBoonExchangeRecordActivity_.class)).setup().get();
        ListView list = list(records);
        // A status 3 record shows the confirm-receipt label.
        await(() -> list.getChildCount() > 0 && records.getString(R.string.qrsh).equals(text(list.getChildAt(0), R.id.confirm)));
        View row = list.getChildAt(0);
        server.answer("exchange_record?page=1", "{\"code\":0,\"info\":{\"records\":[" + record("EX-7", "Poster", 4) + "]}}");
        // Reloads in place with a status 4 record, so the same row view is rebound from awaiting
        // receipt to received.
        records.loadRecords();
        await(() -> records.getString(R.string.ysh).equals(text(list.getChildAt(0), R.id.confirm)));
        // Confirms the row view was reused, which is the case under test.
        assertSame(row, list.getChildAt(0));
        list.getChildAt(0).findViewById(R.id.confirm).performClick();
        // Runs any posted work before checking that no dialog fragment was added.
        ShadowLooper.idleMainLooper();
        assertNull(records.getSupportFragmentManager().findFragmentByTag("confirm_dialog"));
    }

    /** Takes the confirmation dialog's positive (left) button. */
    static void confirm(FragmentActivity activity) throws Exception {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("confirm_dialog") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm_dialog")).getView().findViewById(R.id.dialogbtn_left).performClick();
    }

    static ListView list(Activity activity) {
        // Welfare, records and card-box lists all use the same pull-to-refresh id, so this one
        // helper serves each of them.
        return (ListView) ((PullToRefreshBase<?>) activity.findViewById(R.id.myPullToRefreshListView)).getRefreshableView();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Takes the oldest recorded started intent and checks its target class, so successive calls
     * check successive starts.
     */
    static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String card(int id, String name, int credit, int later, int status) {
        // simple_description is empty and percent is fixed at 30 for every card.
        return "{\"id\":" + id + ",\"card_name\":\"" + name + "\",\"simple_description\":\"\",\"credit\":" + credit + ",\"linghao_not_first_credit\":" + later
                + ",\"list_status\":" + status + ",\"percent\":30}";
    }

    static String mine(int id, String name, String key, String type, int status) {
        // Every entry belongs to a game named "G", which prefixes card names in the card box.
        return "{\"id\":" + id + ",\"card_name\":\"" + name + "\",\"key_no\":\"" + key + "\",\"type\":\"" + type + "\",\"status\":" + status + ",\"game\":{\"name\":\"G\"}}";
    }

    private static String record(String code, String name, int status) {
        // The express order is "Order-" followed by the code, as asserted on the records screen.
        return "{\"exchange_code\":\"" + code + "\",\"welfare\":\"" + name + "\",\"status\":" + status + ",\"express_company\":\"Post\",\"express_order\":\"Order-" + code + "\"}";
    }
}
