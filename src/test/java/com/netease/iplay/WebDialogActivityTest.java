/*
 * Checks the menu that WebViewActivity_ opens from its right button: share, copy, open in a
 * browser and refresh. It reuses WebViewActivityTest's open and webView helpers, builds the menu
 * from the intent the page started for a result, and hands the menu's result back to the page by
 * hand.
 */
package com.netease.iplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.netease.iplay.dialog.ShareDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebDialogActivityTest {

    @Test
    public void theMenuSharesCopiesOpensAndRefreshesThePage() {
        WebViewActivity_ page = WebViewActivityTest.open("http://event.example/a.html");
        WebView web = WebViewActivityTest.webView(page);
        page.findViewById(R.id.rightBtn).performClick();
        // The page asks for a result under request code 1, and its handling of that result depends
        // on the code.
        ShadowActivity.IntentForResult menuIntent = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1, menuIntent.requestCode);
        // The menu is built from the page's own intent, so it gets the extras the page really
        // passes.
        WebDialogActivity_ menu = Robolectric.buildActivity(WebDialogActivity_.class, menuIntent.intent).setup().get();

        menu.findViewById(R.id.shareWeb).performClick();
        Intent share = shadowOf(menu).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        // The share sheet gets the address the page was opened with.
        assertEquals("http://event.example/a.html", share.getStringExtra("WEB_URL"));
        menu.findViewById(R.id.copyWeb).performClick();
        assertEquals("http://event.example/a.html",
                ((ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        menu.findViewById(R.id.openWeb).performClick();
        // Opening in a browser is a plain ACTION_VIEW intent, left for the system to resolve.
        assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());

        // A second address is loaded first, so the final check shows that refresh loads the page's
        // first address and not the one loaded last.
        web.loadUrl("http://event.example/b.html");
        menu.findViewById(R.id.refresh).performClick();
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        // Robolectric does not pass a result back between activities, so the menu's code and
        // intent are given to the page here.
        shadowOf(page).receiveResult(menuIntent.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertEquals("http://event.example/a.html", shadowOf(web).getLastLoadedUrl());
    }
}
