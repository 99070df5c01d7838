package com.netease.loginapi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.netease.jsbridge.JsMessage;
import com.netease.jsbridge.TicketCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * X14: the ticket web view hands the page's calls to its callback. The bridge that posts those calls
 * and sets the callback is not in the app, so the test hands both in where the view keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginWebViewTest {

    @Test
    public void pageCallsReachTheCallback() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        ShareLoginWebView view = new ShareLoginWebView(host.get());
        host.get().setContentView(view);
        final List<String> calls = new ArrayList<>();
        ReflectionHelpers.setField(view, "defaultCallback", new ShareLoginWebView.LoginCallbackAdapter() {
            @Override
            public void onClose() {
                calls.add("close");
            }

            @Override
            public void onTicketSelected(String ticket) {
                calls.add(ticket);
            }
        });
        ReflectionHelpers.setField(view, "ticketCallback", (TicketCallback) () -> calls.add("bridge closed"));
        Handler js = ReflectionHelpers.getField(view, "jsHandler");
        call(js, "selectTicket", "{\"ticket\":\"T1\"}");
        call(js, "selectTicket", "{}");
        call(js, "close", null);
        call(js, "closeWebView", null);
        call(js, "other", null);
        ShadowLooper.idleMainLooper();
        assertEquals("[T1, close, close]", calls.toString());

        host.destroy();
        assertEquals("bridge closed", calls.get(3));
        assertNull(ReflectionHelpers.getField(view, "jsHandler"));
    }

    private static void call(Handler js, String method, String params) {
        JsMessage msg = new JsMessage();
        msg.method = method;
        msg.params = params;
        Message.obtain(js, 1000, msg).sendToTarget();
    }
}
