/*
 * Tests exchanging a welfare code while logged in: the exchange screen queries an entered code,
 * and the outcome decides which screen opens or which toast shows. A code with status 1 opens the
 * delivery form, which validates name, region, address and phone before sending the exchange; the
 * send's answer either opens the gift state, tells a refusal message, or opens the used-code
 * notice. The check helper types a code and waits for the next-step button to turn enabled again,
 * the sign that the query finished.
 */
package com.netease.iplay.boon;

import static com.netease.iplay.StandIn.await;
import static com.netease.iplay.boon.BoonJobsTest.next;
import static com.netease.iplay.boon.BoonJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.iplay.LoginActivity_;
import com.netease.iplay.LoginServer;
import com.netease.iplay.R;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;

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

/** Exchanging a welfare code: the exchange centre, the delivery form, the used-code notice. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ExchangeJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        server.logIn();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** From the welfare list's exchange button, the notice shows its heading; an entered code is checked; an unused one opens the delivery form. */
    @Test
    public void exchangeCentre() throws Exception {
        // An empty welfare list is enough for the welfare screen to start without rows.
        server.answer("is_welfare=1&page=1", "{\"code\":0,\"info\":[]}");
        // Status 1 with no user marks EX-1 as unused.
        server.answer("/w_key_query?exchange_code=EX-1", "{\"code\":0,\"info\":" + info("EX-1", 1, "") + "}");
        BoonActivity_ boon = Robolectric.buildActivity(BoonActivity_.class, new Intent(app, BoonActivity_.class)).setup().get();
        boon.findViewById(R.id.ExchangeBoon).performClick();
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class, next(boon, ExchangeActivity.class)).setup().get();
        // The right button opens the notice dialog tagged "alert_dialog".
        exchange.findViewById(R.id.rightBtn).performClick();
        await(() -> exchange.getSupportFragmentManager().findFragmentByTag("alert_dialog") != null);
        View notice = exchange.getSupportFragmentManager().findFragmentByTag("alert_dialog").getView();
        assertEquals(exchange.getString(R.string.important_prompt), text(notice, R.id.dialog_title));
        assertEquals(exchange.getString(R.string.important_prompt_content), text(notice, R.id.dialog_content));
        View nextStep = exchange.findViewById(R.id.nextStep);
        // Next step stays disabled while the code field is empty.
        assertFalse(nextStep.isEnabled());
        ((EditText) exchange.findViewById(R.id.exchangeCode)).setText("EX-1");
        nextStep.performClick();
        // The button is disabled while the query is in flight and enabled again once it answers.
        assertFalse(nextStep.isEnabled());
        await(() -> nextStep.isEnabled());
        assertEquals("Mug", ((ExchangeInfo) next(exchange, ReceiveInfoActivity.class).getSerializableExtra("exchangeInfo")).getWelfare());
    }

    /** An unknown or expired code is told; my own used code opens its state; an expired session opens the login. */
    @Test
    public void checkedCodeOutcomes() throws Exception {
        // Four codes, four outcomes: code 1003 is unavailable, status 5 is expired, status 2 with
        // user "7" opens the gift state, and code -201 leads to login.
        server.answer("/w_key_query?exchange_code=BAD", "{\"code\":1003}");
        server.answer("/w_key_query?exchange_code=OLD", "{\"code\":0,\"info\":" + info("OLD", 5, "") + "}");
        server.answer("/w_key_query?exchange_code=MINE", "{\"code\":0,\"info\":" + info("MINE", 2, "7") + "}");
        server.answer("/w_key_query?exchange_code=LATE", "{\"code\":-201}");
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class, new Intent(app, ExchangeActivity.class)).setup().get();
        check(exchange, "BAD");
        assertEquals(exchange.getString(R.string.unavailableExchangeCode), toast());
        check(exchange, "OLD");
        assertEquals(exchange.getString(R.string.exchangeCodeExpired), toast());
        // An expired code only shows a toast and starts no screen.
        assertNull(shadowOf(exchange).getNextStartedActivity());
        check(exchange, "MINE");
        Intent state = next(exchange, GiftStateActivity_.class);
        assertEquals("MINE", state.getStringExtra("exchange_code"));
        // The gift state is opened with is_not_show_iknow set to true.
        assertTrue(state.getBooleanExtra("is_not_show_iknow", false));
        check(exchange, "LATE");
        next(exchange, LoginActivity_.class);
    }

    /** A code someone else used opens the notice with who and when; contact opens the service thread. */
    @Test
    public void codeUsedBySomeoneElse() throws Exception {
        // Status 0 with another user's id opens the used-code notice.
        server.answer("/w_key_query?exchange_code=USED", "{\"code\":0,\"info\":" + info("USED", 0, "9") + "}");
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class, new Intent(app, ExchangeActivity.class)).setup().get();
        check(exchange, "USED");
        CodeExchangedActivity notice = Robolectric.buildActivity(CodeExchangedActivity.class, next(exchange, CodeExchangedActivity.class)).setup().get();
        View screen = notice.getWindow().getDecorView();
        assertEquals("Mug", text(screen, R.id.boonName));
        assertEquals("USED", text(screen, R.id.exchangeCode));
        // Who and when come from exchange_user_name and exchange_time, formatted into their string
        // resources.
        assertEquals(notice.getString(R.string.exchangePerson, "Other"), text(screen, R.id.exchangePerson));
        assertEquals(notice.getString(R.string.exchangeTime, "2030-01-02"), text(screen, R.id.exchangeTime));
        notice.findViewById(R.id.clickMe).performClick();
        // Contact opens a forum thread with a fixed tid.
        assertEquals("173256277", ((ForumThreadEntity) next(notice, ForumThreadDetailActivity.class).getSerializableExtra("thread")).getTid());
    }

    /** The delivery form takes name, region, address and a phone starting with 1, then sends the exchange and opens its state. */
    @Test
    public void deliveryForm() throws Exception {
        server.answer("iwc/api/exchange", "{\"code\":0}");
        ReceiveInfoActivity form = form();
        View submit = form.findViewById(R.id.ensureExchange);
        assertEquals("Mug", text(form.getWindow().getDecorView(), R.id.boonName));
        ((EditText) form.findViewById(R.id.personName)).setText("Li Lei");
        ((TextView) form.findViewById(R.id.detailAddress)).setText("Room 5");
        EditText phone = (EditText) form.findViewById(R.id.telephone);
        // A phone not starting with 1 is cleared at once and a phone-error toast shows.
        phone.setText("2");
        assertEquals("", phone.getText().toString());
        assertEquals(form.getString(R.string.phonenumerr), toast());
        phone.setText("13800000000");
        // Submit stays disabled until a region is chosen.
        assertFalse(submit.isEnabled());
        form.findViewById(R.id.addressArea).performClick();
        ViewGroup content = (ViewGroup) form.findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0)).getChildAt(2).performClick();
        String region = text(form.getWindow().getDecorView(), R.id.address);
        // The chosen region is shown with a "/" between its parts.
        assertTrue(region.contains("/"));
        assertTrue(submit.isEnabled());

        submit.performClick();
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent state = next(form, GiftStateActivity_.class);
        assertEquals("EX-1", state.getStringExtra("exchange_code"));
        assertTrue(form.isFinishing());
        // The decoded body sends the code, the receiver, the region and the detail address joined
        // by a space, and the phone.
        assertTrue(URLDecoder.decode(server.request("iwc/api/exchange"), "UTF-8").contains("exchange_code=EX-1&receive_user=Li Lei&receive_address=" + region + " Room 5&receive_mobile=13800000000"));
    }

    /** A short phone is refused before sending; a code used meanwhile opens the notice; a refusal with a message is told and the form stays. */
    @Test
    public void deliveryFormRefusals() throws Exception {
        ReceiveInfoActivity form = form();
        View submit = form.findViewById(R.id.ensureExchange);
        EditText phone = (EditText) form.findViewById(R.id.telephone);
        // "1380" starts with 1 but is too short, so it is refused on submit and no exchange
        // request is sent.
        phone.setText("1380");
        submit.performClick();
        assertEquals(form.getString(R.string.phonenumerr), toast());
        assertNull(server.request("iwc/api/exchange"));

        phone.setText("13800000000");
        // Code 1 with status -1 shows the message as a toast and leaves the form open.
        server.answer("iwc/api/exchange", "{\"code\":1,\"info\":{\"status\":-1,\"msg\":\"Out of stock\"}}");
        submit.performClick();
        await(() -> "Out of stock".equals(toast()));
        assertFalse(form.isFinishing());
        // Code 1 with status 0 means the code was used meanwhile: the notice opens with the other
        // user's name and the form finishes.
        server.answer("iwc/api/exchange", "{\"code\":1,\"info\":{\"status\":0,\"exchange_user_name\":\"Other\",\"exchange_time\":\"2030-01-02\"}}");
        submit.performClick();
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("Other", ((ExchangeInfo) next(form, CodeExchangedActivity.class).getSerializableExtra("exchange_info")).getExchange_user_name());
        assertTrue(form.isFinishing());
    }

    private ReceiveInfoActivity form() {
        // Opens the form for EX-1, parsing the same JSON the query would return into an
        // ExchangeInfo extra.
        return Robolectric.buildActivity(ReceiveInfoActivity.class, new Intent(app, ReceiveInfoActivity.class)
                .putExtra("exchangeInfo", new Gson().fromJson(info("EX-1", 1, ""), ExchangeInfo.class))).setup().get();
    }

    private static void check(ExchangeActivity exchange, String code) throws Exception {
        ((EditText) exchange.findViewById(R.id.exchangeCode)).setText(code);
        exchange.findViewById(R.id.nextStep).performClick();
        // Waits for next step to turn enabled again, which marks the query's end.
        await(() -> exchange.findViewById(R.id.nextStep).isEnabled());
    }

    private static String toast() {
        // Reads the text of the latest toast's custom view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textErrmsg)).getText().toString();
    }

    static String info(String code, int status, String user) {
        // Builds an exchange info object for a code, status and user id; the welfare name, other
        // user's name, express fields and times are the same for every code.
        return "{\"exchange_code\":\"" + code + "\",\"welfare\":\"Mug\",\"status\":" + status + ",\"exchange_user_id\":\"" + user + "\",\"exchange_user_name\":\"Other\","
                + "\"exchange_time\":\"2030-01-02\",\"receive_user\":\"Li Lei\",\"express_company\":\"Post\",\"express_order\":\"Order-" + code + "\",\"last_exchange_time\":\"2030-05-01\"}";
    }
}
