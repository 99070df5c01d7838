/*
 * Tests of the winning-info dialog that a won card's detail screen opens for status 405. Before
 * each test the LoginServer is logged in and the app is put on wifi, and the server is stopped
 * after each test. The helper won scripts a card detail, opens the detail screen, taps its status
 * row and waits for the "winning_info" fragment. The tests then check the dialog's texts and what
 * its buttons do. For a welfare they check the exchange query, the delivery form and the state
 * screen. For a card they check the clipboard.
 */
package com.netease.iplay.dialog;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.LoginServer;
import com.netease.iplay.R;
import com.netease.iplay.StartApp;
import com.netease.iplay.boon.GiftStateActivity_;
import com.netease.iplay.boon.ReceiveInfoActivity;
import com.netease.iplay.boon.entity.ExchangeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The winning info a won card (status 405) shows from its detail. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ViewWinningInfoDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        server.logIn();
        // a phone on wifi: the card's status button acts on wifi only
        StartApp.onWifi(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A won physical welfare shows its code and goes to exchange, which opens the delivery form. */
    @Test
    public void wonPhysicalWelfare() throws Exception {
        // Status 1 in the exchange query is the not-yet-exchanged case, so the dialog's button
        // reads exchangeNow.
        server.answer("/w_key_query?exchange_code=EX-7", "{\"code\":0,\"info\":{\"exchange_code\":\"EX-7\",\"welfare\":\"Mug\",\"status\":1}}");
        // With is_welfare true, the card data is used whole as the exchange code.
        CardDetailActivity2_ detail = won("71", "EX-7", true);
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("winning_info");
        assertEquals("EX-7", text(dialog, R.id.giftNum));
        // A welfare has no password, so the password row is hidden.
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.linearPw).getVisibility());
        assertEquals(detail.getString(R.string.exchangeNow), text(dialog, R.id.copyNumBtn));
        dialog.getDialog().findViewById(R.id.copyNumBtn).performClick();
        // The delivery form opens only after the scripted query returns, so the started activity
        // is polled.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(ReceiveInfoActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Moving on to the form also dismisses the dialog, which is polled because the dismissal
        // is asynchronous.
        await(() -> detail.getSupportFragmentManager().findFragmentByTag("winning_info") == null);
    }

    /** A won card copies its code and password; an exchanged welfare opens its state with the info at hand. */
    @Test
    public void wonCardAndExchangedWelfare() throws Exception {
        // For a card that is not a welfare, the data "NUM-9 PW-9" holds the code and the password
        // separated by a space.
        CardDetailActivity2_ detail = won("72", "NUM-9 PW-9", false);
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("winning_info");
        assertEquals(detail.getString(R.string.copy), text(dialog, R.id.copyNumBtn));
        dialog.getDialog().findViewById(R.id.copyPwBtn).performClick();
        // The password button copies the part after the space.
        assertEquals("PW-9", clip());
        dialog.getDialog().findViewById(R.id.copyNumBtn).performClick();
        // The code button copies the part before the space.
        assertEquals("NUM-9", clip());

        // Status 3 is an exchange already made, so the button reads showMySubstantialBoon and
        // opens the state screen.
        server.answer("/w_key_query?exchange_code=EX-8", "{\"code\":0,\"info\":{\"exchange_code\":\"EX-8\",\"welfare\":\"Mug\",\"status\":3}}");
        CardDetailActivity2_ exchanged = won("73", "EX-8", true);
        DialogFragment shown = (DialogFragment) exchanged.getSupportFragmentManager().findFragmentByTag("winning_info");
        assertEquals(exchanged.getString(R.string.showMySubstantialBoon), text(shown, R.id.copyNumBtn));
        shown.getDialog().findViewById(R.id.copyNumBtn).performClick();
        // The test expects the state screen to start on the click itself, so there is no wait
        // here.
        Intent state = shadowOf(exchanged).getNextStartedActivity();
        assertEquals(GiftStateActivity_.class.getName(), state.getComponent().getClassName());
        // The state screen receives the queried ExchangeInfo as "exchange_info", so it does not
        // need to query again.
        assertEquals("EX-8", ((ExchangeInfo) state.getSerializableExtra("exchange_info")).getExchange_code());
    }

    /**
     * Scripts a detail with status 405 for the term, opens CardDetailActivity2_ for it, taps the
     * status row and waits until the "winning_info" fragment is added. The data string and
     * is_welfare decide which dialog layout the tests see.
     */
    private CardDetailActivity2_ won(String termId, String data, boolean welfare) throws Exception {
        server.answer("detail?term_id=" + termId, "{\"code\":0,\"info\":{\"seq\":1,\"term_id\":\"" + termId + "\",\"card_id\":\"7\",\"card_name\":\"Draw\",\"game_name\":\"Game A\","
                + "\"status\":405,\"is_welfare\":" + welfare + ",\"card_type\":\"实物\",\"data\":\"" + data + "\"}}");
        CardDetailActivity2_ detail = Robolectric.buildActivity(CardDetailActivity2_.class, new Intent(app, CardDetailActivity2_.class).putExtra("TERM_ID", termId)).setup().get();
        // The scroll view is checked for null first because it may not be inflated yet when
        // polling starts.
        await(() -> detail.findViewById(R.id.scrollview) != null && detail.findViewById(R.id.scrollview).isShown());
        detail.findViewById(R.id.linearStatus).performClick();
        await(() -> detail.getSupportFragmentManager().findFragmentByTag("winning_info") != null);
        return detail;
    }

    private static String text(DialogFragment dialog, int id) {
        // Views are looked up in the dialog's window, because a DialogFragment's content lives
        // there.
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private String clip() {
        // Reads the first item of the primary clip, so this fails if nothing has been copied yet.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
