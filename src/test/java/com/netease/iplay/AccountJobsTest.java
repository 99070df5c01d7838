/*
 * Robolectric tests of the account screens and the LoginManager SDK, run against a LoginServer
 * that is created for each test and stopped after it. Each test first queues canned answers with
 * server.answer, keyed by request path. It then drives the activities by clicking their views and
 * setting text. Because the network work is asynchronous, StandIn.await polls until the expected
 * state appears. server.request returns what the app sent to a given path, or null if nothing was
 * sent, which lets tests check outgoing parameters.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.common.AppSettings;
import com.netease.iplay.dialog.DialogHelper;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.util.AccountManager;
import com.netease.loginapi.LoginApiImpl;
import com.netease.loginapi.LoginManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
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
import org.robolectric.shadows.ShadowLooper;

/** Me tab, login gate, password login, settings and about, against the stand-in (JDK TLS: it reads the trust store LoginServer sets). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountJobsTest {
    /**
     * The same application context builds every intent and is where FavoriteStore's saved session
     * is read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps answers and recorded requests from carrying over between
        // tests.
        server = new LoginServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Suggestions and register link; a wrong password is told and cleared; the right one saves the session and asks for a profile. */
    @Test
    public void passwordLoginSavesSessionAndOpensProfileFirstTime() throws Exception {
        // The Set-Cookie value holds three parts, and the test later expects only "session=s-7" to
        // be stored, so the login keeps the session pair alone. The answer's nickname is empty,
        // and the test expects the profile screen next.
        server.answer("mobile_urs_login", "{\"code\":0,\"info\":{\"id\":\"7\",\"username\":\"player@example.com\",\"nickname\":\"\"}}")
                .addHeader("Set-Cookie", "NTES=x; session=s-7; Path=/");
        // setup() takes the activity through create, start and resume, so its views are ready to
        // click.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, new Intent(app, LoginActivity_.class)).setup().get();
        login.findViewById(R.id.registerBtn).performClick();
        assertEquals(WebViewActivity_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A name without a domain brings up the suggestion list; choosing row 0 completes it to an
        // address that starts with "Player@".
        login.accountInput.setText("Player");
        assertEquals(View.VISIBLE, login.accountSuggestList.getVisibility());
        login.accountSuggestList.performItemClick(null, 0, 0);
        assertTrue(login.accountInput.getText().toString().startsWith("Player@"));
        login.passwordInput.setText("secret0");
        DialogHelper.showGameManageTip(login); // an earlier alert's title is not told with the failure
        // Idling the main looper lets the dialog fragment's transaction commit, so it can be found
        // by the "alert_dialog" tag and dismissed.
        ShadowLooper.idleMainLooper();
        ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("alert_dialog")).dismiss();
        login.loginButton.performClick();
        // The login button stays disabled while the request runs, so its return to enabled marks
        // the end of the attempt.
        await(() -> login.loginButton.isEnabled());
        DialogFragment alert = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("alert_dialog");
        assertFalse(alert.getDialog().findViewById(R.id.dialog_content).isShown());
        // Dismissing the failure alert is expected to clear the password field.
        alert.getDialog().findViewById(R.id.dialogbtn_all).performClick();
        assertEquals("", login.passwordInput.getText().toString());
        // null means no mobile_urs_login request was sent for the wrong password.
        assertNull(server.request("mobile_urs_login"));

        login.passwordInput.setText(LoginServer.PASSWORD);
        login.loginButton.performClick();
        await(() -> login.loginButton.isEnabled());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AddHeadPicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", ((UserInfoEntity) next.getSerializableExtra("USER_INFO")).getId());
        assertEquals("session=s-7", FavoriteStore.getLoginSession(app));
        // The account is sent percent-encoded in this request ("%40"); compare the logout check
        // below, which expects a literal "@".
        assertTrue(server.request("mobile_urs_login").contains("token=t-player%40"));
    }

    /** The Me tab shows the login row, and after logging in the nickname, points and unread dot. */
    @Test
    public void meTabShowsLoginState() throws Exception {
        // Both answers are queued before the tab opens, so the requests made after login find
        // them. The credit of 120 should lead the task_flag text, and the nonzero unread counts
        // should show the unread dot.
        server.answer("user/credit_task", "{\"code\":0,\"info\":{\"credit\":120,\"done_task_ids\":[1,9]}}");
        server.answer("category_list", "{\"code\":0,\"info\":{\"1\":{\"notReadNum\":0},\"2\":{\"notReadNum\":2},\"3\":{\"notReadNum\":1}}}");
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class,
                new Intent(app, IndexTabActivity_.class).setAction("5")).setup().get();
        assertEquals(View.VISIBLE, index.findViewById(R.id.loginView).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.framelayoutAfterlogin).getVisibility());

        // Logging in happens outside this activity, so the tab's later update is awaited rather
        // than checked at once.
        server.logIn();
        TextView name = (TextView) index.findViewById(R.id.textViewUsename);
        await(() -> "Player One".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, index.findViewById(R.id.framelayoutAfterlogin).getVisibility());
        await(() -> index.findViewById(R.id.myMsgDrop).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) index.findViewById(R.id.task_flag)).getText().toString().startsWith("120"));
        index.findViewById(R.id.taskBtn).performClick();
        assertEquals(MyTaskActivity_.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    /** A protected Me row opens the gate, which offers the accounts other apps share, else the login screen. */
    @Test
    public void loginGateOffersSharedAccountsOrLoginScreen() throws Exception {
        // The permission is granted so the login SDK may read the device id set below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Context sdk = LoginManager.getInstance().getContext(); // the phone's ids, where the login SDK reads them
        shadowOf((TelephonyManager) sdk.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(sdk.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class,
                new Intent(app, IndexTabActivity_.class).setAction("5")).setup().get();
        // Two rounds: an empty ticket list, then two accounts. Each round clicks a protected row,
        // expects the EmptyActivity gate, and waits for it to finish and start LoginActivity_ when
        // the list is empty, or ShareLoginActivity_ otherwise.
        for (String tickets : new String[] { "[]", "[{\"logo\":\"http://images.example/a.png\",\"productName\":\"Mail\",\"ticket\":\"tk1\",\"username\":\"one@example.com\"},"
                + "{\"logo\":\"http://images.example/b.png\",\"productName\":\"Music\",\"ticket\":\"tk2\",\"username\":\"two@example.com\"}]" }) {
            server.answer("queryLoginInfo", tickets);
            index.findViewById(R.id.taskBtn).performClick();
            Intent gate = shadowOf(index).getNextStartedActivity();
            assertEquals(EmptyActivity.class.getName(), gate.getComponent().getClassName());
            // Robolectric does not launch started activities, so the gate is built by hand from
            // the captured intent.
            EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, gate).setup().get();
            await(empty::isFinishing);
            assertEquals(tickets.equals("[]") ? LoginActivity_.class.getName() : ShareLoginActivity_.class.getName(),
                    shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
        }
        // After the second round the accounts are kept in answer order, so index 1 is the second
        // ticket's username.
        assertEquals("two@example.com", AccountManager.getLoggedInAccounts().get(1).getAccountName());
    }

    /** Wifi-only images, clearing the cache, and logging out on the account service and the app server. */
    @Test
    public void settingsClearCacheAndLogout() throws Exception {
        // The logout answer is queued before logging in, so it is in place when the logout row is
        // clicked.
        server.answer("user/logout", "{\"code\":0}");
        server.logIn();
        assertTrue(AppSettings.isLoggedIn());
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class, new Intent(app, SettingActivity_.class)).setup().get();
        // Each click flips the wifi-only image setting, so two clicks return it to off.
        settings.wifiSwitch.performClick();
        assertTrue(AppSettings.isDownloadImgOnlyWifi());
        settings.wifiSwitch.performClick();
        assertFalse(AppSettings.isDownloadImgOnlyWifi());
        settings.findViewById(R.id.clearCacheRow).performClick();
        // Clearing runs asynchronously; it is done once the button shows its idle label and the
        // size text starts with 0.
        await(() -> settings.clearCacheButton.getText().toString().equals("清理缓存") && settings.cacheSizeText.getText().toString().startsWith("0"));

        settings.findViewById(R.id.helpAndFeedRowBtn).performClick();
        // The help row opens the forum, carrying "400" in the forum_fid extra.
        assertEquals("400", shadowOf(settings).getNextStartedActivity().getStringExtra("forum_fid"));
        assertEquals(View.VISIBLE, settings.logoutRow.getVisibility());
        settings.logoutRow.performClick();
        // Both the activity finishing and the recorded safeRemoveMobToken request are awaited
        // before the login flag is checked.
        await(() -> settings.isFinishing() && server.request("safeRemoveMobToken") != null);
        assertFalse(AppSettings.isLoggedIn());
        assertTrue(server.request("safeRemoveMobToken").contains("token=t-player@example.com"));
        assertTrue(server.request("user/logout") != null);
    }

    /** A session cookie with nothing after it is saved whole and the login completes. */
    @Test
    public void loginWithBareSessionCookieCompletes() throws Exception {
        // Unlike the first test's cookie, this one has no attributes after it, and it is stored
        // unchanged.
        server.answer("mobile_urs_login", "{\"code\":0,\"info\":{\"id\":\"7\",\"username\":\"player@example.com\",\"nickname\":\"Player One\"}}")
                .addHeader("Set-Cookie", "session=s-7");
        server.logIn();
        assertEquals("session=s-7", FavoriteStore.getLoginSession(app));
    }

    /** The version, an update check finding none newer, and the disclaimer page. */
    @Test
    public void aboutShowsVersionChecksUpdateAndOpensDisclaimer() throws Exception {
        // The apklist answer is a line of four space-separated fields followed by a JSON line; the
        // listed version equals the displayed 1.5.1, and the check is expected to report nothing
        // newer.
        server.answer("apklist", "http://files.example/iplay.apk 1.5.1 0cc175b9c0f1b6a831c399e269772661 1.0.0\n{\"patch\":\"1.5.1\",\"note\":[\"fixes\"]}");
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class, new Intent(app, SettingActivity_.class)).setup().get();
        settings.findViewById(R.id.aboutRow).performClick();
        // Built from the intent the settings screen started, so the about screen gets any extras
        // that intent carries.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("1.5.1", about.versionNameText.getText().toString());
        about.checkUpdateTextView.performClick();
        await(() -> about.checkUpdateTextView.getText().toString().equals("已拥有最新版本，敬请期待"));
        about.findViewById(R.id.mzText).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity2_.class.getName(), page.getComponent().getClassName());
        // The disclaimer address reaches the web view through the WEBVIEW_URL extra.
        assertEquals("http://portal.example/special/app_mianze/", page.getStringExtra("WEBVIEW_URL"));
    }

    /** The login check stays in force: a device sign-up answer counts only when signed with the product's key. */
    @Test
    public void signUpCountsOnlyWithTheProductsSignature() throws Exception {
        // server.signer is the key pair the server signs sign-up answers with. The loop first
        // swaps in a freshly generated RSA pair, then restores the product's own pair, so it is
        // also back in place at the end.
        KeyPair product = server.signer;
        List<Integer> statuses = new ArrayList<>();
        // The callback records each message's what, in arrival order on the main looper.
        Handler handler = new Handler(Looper.getMainLooper(), message -> statuses.add(message.what));
        LoginManager.getInstance().registerHandler(handler);
        for (KeyPair signer : new KeyPair[] { KeyPairGenerator.getInstance("RSA").generateKeyPair(), product }) {
            server.signer = signer;
            statuses.clear();
            ((LoginApiImpl) LoginManager.getInstance()).initMobApp();
            await(() -> !statuses.isEmpty());
            assertEquals(signer == product ? 101 : 401, (int) statuses.get(0));
        }
        // Unregistering stops this handler from recording statuses after the test.
        LoginManager.getInstance().unregisterHandler(handler);
    }

    /** A login that waits for the device sign-up goes on after it, though another request ends first. */
    @Test
    public void loginWaitingForSignUpOutlastsAnotherRequest() throws Exception {
        List<Integer> statuses = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), message -> statuses.add(message.what));
        LoginManager.getInstance().registerHandler(handler);
        // Starts the login first, so it is still pending when exchangeToken fails below.
        LoginManager.getInstance().ursLogin("player@example.com", LoginServer.PASSWORD);
        ConnectivityManager connectivity = (ConnectivityManager) LoginManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, exchangeToken reports failure at once. The network is restored
        // right after, so the pending login can go on.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginManager.getInstance().exchangeToken("t-other"); // told at once: no network
        shadowOf(connectivity).setActiveNetworkInfo(network);
        await(() -> statuses.contains(106));
        // The first status is exchangeToken's immediate 501, and the login's 106 arrives after it.
        assertEquals(501, (int) statuses.get(0));
        LoginManager.getInstance().unregisterHandler(handler);
    }
}
