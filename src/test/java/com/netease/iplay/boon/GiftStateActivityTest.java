/*
 * Robolectric tests of the gift-state screen against a local LoginServer that is logged in before
 * each test and stopped after it. Each test scripts JSON replies for request paths, builds the
 * activity from an intent that carries either an exchange code to query or a whole ExchangeInfo,
 * and then checks the status text and the views it fills in. Replies to the query are re-scripted
 * partway through a test, so the screen's reload after an action reads the newer status.
 */
package com.netease.iplay.boon;

import static com.netease.iplay.StandIn.await;
import static com.netease.iplay.boon.BoonJobsTest.confirm;
import static com.netease.iplay.boon.BoonJobsTest.text;
import static com.netease.iplay.boon.ExchangeJobsTest.info;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.netease.iplay.LoginServer;
import com.netease.iplay.R;
import com.netease.iplay.boon.entity.ExchangeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GiftStateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test keeps scripted replies and recorded requests from carrying
        // over between tests.
        server = new LoginServer();
        server.logIn();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A shipped exchange shows its logistics; receipt is confirmed and the state reloads as received. */
    @Test
    public void exchangeState() throws Exception {
        // Status 3 is the state whose status text is R.string.awyfh, with the courier and tracking
        // number lines filled in.
        server.answer("/w_key_query?exchange_code=EX-6", "{\"code\":0,\"info\":" + info("EX-6", 3, "7") + "}");
        server.answer("express_succ", "{\"code\":0,\"info\":\"ok\"}");
        // Only the exchange code is handed over here, so the screen has to query for the info
        // itself.
        GiftStateActivity_ state = Robolectric.buildActivity(GiftStateActivity_.class, new Intent(app, GiftStateActivity_.class)
                .putExtra("exchange_code", "EX-6").putExtra("is_not_show_iknow", true)).setup().get();
        View screen = state.getWindow().getDecorView();
        // The query runs off the main thread, so the status text is polled rather than read right
        // after setup.
        await(() -> state.getString(R.string.awyfh).equals(text(screen, R.id.statusText)));
        assertEquals("物流公司：Post", text(screen, R.id.wlgs));
        assertEquals("物流单号：Order-EX-6", text(screen, R.id.wldh));

        // The reply is swapped before the click so that the reload following confirmation returns
        // status 4, shown as R.string.rcv_ensure.
        server.answer("/w_key_query?exchange_code=EX-6", "{\"code\":0,\"info\":" + info("EX-6", 4, "7") + "}");
        state.findViewById(R.id.ensureExchange).performClick();
        confirm(state);
        await(() -> state.getString(R.string.rcv_ensure).equals(text(screen, R.id.statusText)));
        // The confirmation request must carry the exchange code of the shown exchange.
        assertTrue(server.request("express_succ").contains("exchange_code=EX-6"));
    }

    /** A failed query shows retry; info handed over is shown without a query, with the receiver and "I know". */
    @Test
    public void exchangeStateRetryAndHandedInfo() throws Exception {
        // A nonzero code makes the query fail, which brings up the loading error view.
        server.answer("/w_key_query?exchange_code=EX-8", "{\"code\":1001}");
        GiftStateActivity_ state = Robolectric.buildActivity(GiftStateActivity_.class, new Intent(app, GiftStateActivity_.class).putExtra("exchange_code", "EX-8")).setup().get();
        await(() -> state.findViewById(R.id.loading_view_error).isShown());
        server.answer("/w_key_query?exchange_code=EX-8", "{\"code\":0,\"info\":" + info("EX-8", 3, "7") + "}");
        // Tapping the error view queries again, this time getting the status 3 reply scripted just
        // above.
        state.findViewById(R.id.loading_view_error).performClick();
        await(() -> state.getString(R.string.awyfh).equals(text(state.getWindow().getDecorView(), R.id.statusText)));

        // A whole ExchangeInfo handed over as a Serializable extra stands in for the exchange
        // code, so no query is needed.
        GiftStateActivity_ handed = Robolectric.buildActivity(GiftStateActivity_.class, new Intent(app, GiftStateActivity_.class)
                .putExtra("exchange_info", new Gson().fromJson(info("EX-9", 2, "7"), ExchangeInfo.class))).setup().get();
        View screen = handed.getWindow().getDecorView();
        // Checked without waiting, because with the info at hand nothing asynchronous stands
        // before the view is filled.
        assertEquals(handed.getString(R.string.dhcg), text(screen, R.id.statusText));
        assertEquals("Li Lei", text(screen, R.id.rcv_name));
        assertEquals(View.VISIBLE, handed.findViewById(R.id.iknow).getVisibility());
        // No recorded request matches "EX-9", which shows the handed-over info was not queried
        // again.
        assertNull(server.request("EX-9"));
    }
}
