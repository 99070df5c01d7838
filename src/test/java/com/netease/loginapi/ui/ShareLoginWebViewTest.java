/*
 * Places a ShareLoginWebView in a bare activity and records every callback it makes. It calls the
 * object registered as "jsbridge" the way page script would, then checks which actions reach the
 * callback and in what order. Finally it destroys the host and checks that the ticket callback is
 * told once and that later page calls reach nothing.
 */
package com.netease.loginapi.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The ticket web view hands the page's calls, made through its JavaScript entry, to its callback. */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginWebViewTest {

    @Test
    public void pageCallsReachTheCallback() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        ShareLoginWebView view = new ShareLoginWebView(host.get());
        host.get().setContentView(view);
        final List<String> calls = new ArrayList<>();
        view.setDefaultCallback(new ShareLoginWebView.LoginCallbackAdapter() {
            @Override
            public void onClose() {
                calls.add("close");
            }

            @Override
            public void onTicketSelected(String ticket) {
                calls.add(ticket);
            }
        });
        view.setTicketCallback(() -> calls.add("bridge closed"));
        // The cast succeeds only because the view registers itself as the "jsbridge" interface.
        ShareLoginWebView page = (ShareLoginWebView) shadowOf(view).getJavascriptInterface("jsbridge");
        page.postMessage("selectTicket", "{\"ticket\":\"T1\"}", 1);
        // A selectTicket payload without a ticket must produce no call, and so must the unknown
        // "other" action. Both "close" and "closeWebView" end up as onClose, which gives the
        // expected list [T1, close, close].
        page.postMessage("selectTicket", "{}", 2);
        page.postMessage("close", null, 3);
        page.postMessage("closeWebView", null, 4);
        page.postMessage("other", null, 5);
        // Idling the main looper lets any calls posted there run before the list is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("[T1, close, close]", calls.toString());

        host.destroy();
        assertEquals("bridge closed", calls.get(3));
        // A close sent after destroy must add nothing, so the list stays at its four entries.
        page.postMessage("close", null, 6);
        ShadowLooper.idleMainLooper();
        assertEquals(4, calls.size());
    }
}
