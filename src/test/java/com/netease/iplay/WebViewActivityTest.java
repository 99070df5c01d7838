package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.GridView;

import com.netease.iplay.common.AppSettings;
import com.netease.iplay.dialog.ShareDialogActivity;
import com.netease.iplay.fragment.WebViewFragment;
import com.netease.iplay.util.EncodeUtils;
import com.netease.loginapi.LoginConfig;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebViewActivityTest {

    /** Opens a page as the community banner does. */
    static WebViewActivity_ open(String url) {
        // The plain host exists only for openWebView to start from, so the page is built from the
        // exact intent and extras openWebView creates.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppSettings.openWebView(host, url, "Event");
        return Robolectric.buildActivity(WebViewActivity_.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * Also used by WebDialogActivityTest.
     */
    static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.webView1);
    }

    @Test
    public void loadsThePageRoutesAppLinksAndSharesWhatThePageOffers() {
        WebViewActivity_ page = open("http://event.example/a.html");
        WebView web = webView(page);
        assertEquals("http://event.example/a.html", shadowOf(web).getLastLoadedUrl());
        // The page is marked as finished, then its script hands over a title, description, picture
        // and share address through the InnateWebView interface.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://event.example/a.html");
        ((WebViewFragment) shadowOf(web).getJavascriptInterface("InnateWebView"))
                .setWebInfo("Spring event", "Prizes", "http://img.example/t.png", "http://event.example/share");

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://event.example/go?type=2&termid=55"));
        Intent card = shadowOf(page).getNextStartedActivity();
        assertEquals(CardDetailActivity2_.class.getName(), card.getComponent().getClassName());
        assertEquals("55", card.getStringExtra("TERM_ID"));

        // The share sheet takes its address and title from setWebInfo, not from the page's own
        // address.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ishare://");
        ShadowActivity.IntentForResult share = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ShareDialogActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals("http://event.example/share", share.intent.getStringExtra("WEB_URL"));
        assertEquals("Spring event", share.intent.getStringExtra("WEBVIEW_TITLE"));
        shadowOf(page).receiveResult(share.intent, Activity.RESULT_OK, null);
        // The page only gets its share_done('true') script after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:__newsapp_share_done('true')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void answersALoggedOutTicketRequestReloadsOnLoginAndFollowsLoginAndBackLinks() {
        WebViewActivity_ page = open("http://event.example/a.html");
        WebView web = webView(page);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ilogin://");
        // Logged out, the ticket request is answered at once with an empty ticket.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:__newsapp_login_done('')", shadowOf(web).getLastLoadedUrl());
        page.sendBroadcast(new Intent("com.netease.iplay.EVENT_LOGIN"));
        ShadowLooper.idleMainLooper();
        // The login broadcast makes the page reload exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://event.example/login.html");
        assertEquals(LoginActivity_.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://event.example/back.html");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFilePickedForAnUploadGoesBackToThePage() {
        WebViewActivity_ page = open("http://event.example/upload.html");
        WebView web = webView(page);
        // The anonymous callback can only write into a final holder, so the picked value is kept
        // in this one-element array.
        final Uri[][] picked = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        // The file picker is started as a chooser for a result.
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        // The picked content address reaches the page's callback as the first element of the
        // array.
        assertEquals(Uri.parse("content://media/7"), picked[0][0]);
    }

    /** Logged in, the page's ticket request gets a ticket and sharing the page earns the share points. */
    @Test
    public void loggedInThePageGetsATicketAndSharingItEarnsPoints() throws Exception {
        // The finally block stops the server even when an assertion fails, so its server does not
        // outlive the test.
        LoginServer server = new LoginServer();
        try {
            server.answer("user/credit_task", "{\"code\":0,\"info\":{\"credit\":120,\"done_task_ids\":[7]}}");
            server.answer("complete_credit_task", "{\"code\":0,\"info\":{\"credit\":15}}");
            server.logIn();
            // The ticket is encrypted with the login config key, so the page should receive tk-1
            // only if the app decrypts it with that same key.
            byte[] key = EncodeUtils.decode(LoginConfig.getKey());
            server.answer("exchangeTicketByMobToken", "{\"retCode\":\"200\",\"ticket\":\""
                    + EncodeUtils.encode(EncodeUtils.encrypt("tk-1".getBytes("utf-8"), key)) + "\"}");

            WebViewActivity_ page = open("http://event.example/a.html");
            WebView web = webView(page);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ilogin://");
            // The ticket exchange runs off the main thread, so the test waits up to 60 s for the
            // script call carrying the ticket.
            await(() -> "javascript:__newsapp_login_done('tk-1')".equals(shadowOf(web).getLastLoadedUrl()));
            assertTrue(server.request("exchangeTicketByMobToken").contains("id=dev-1&params="));
            // a page of another host that the user went on to gets none
            web.loadUrl("http://other.example/b.html");
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ilogin://");
            // settle waits for all of the app's work to finish, so if another exchange had been
            // made it would already be counted here.
            StandIn.settle();
            assertEquals(1, server.count("exchangeTicketByMobToken"));
            assertEquals("http://other.example/b.html", shadowOf(web).getLastLoadedUrl());
            // The page goes back to its own host before sharing, so the share starts from the
            // event page.
            web.loadUrl("http://event.example/a.html");

            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ishare://");
            ShareDialogActivity sheet = Robolectric.buildActivity(ShareDialogActivity.class,
                    shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
            ((GridView) sheet.findViewById(R.id.gridViewShare)).performItemClick(null, 7, 7);
            // Choosing share item 7 must lead to a credit task request, and the task id it sends
            // is then checked.
            await(() -> server.request("complete_credit_task") != null);
            assertTrue(server.request("complete_credit_task").contains("task_id=3"));
        } finally {
            server.stop();
        }
    }
}
