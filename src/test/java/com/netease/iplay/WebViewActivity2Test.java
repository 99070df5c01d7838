/*
 * Checks that the About screen opens the disclaimer page and how that page's WebViewClient handles
 * the links followed from it.
 */
package com.netease.iplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivity2Test {

    @Test
    public void theDisclaimerOpensFromAboutAndFollowsItsLinksInPlace() throws Exception {
        StandIn.reset(); // butterknife takes one click at a time until a posted runnable, which an earlier test may have left unrun
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Clicking the disclaimer text is what starts the page, and the page is then built from
        // that started intent.
        about.findViewById(R.id.mzText).performClick();
        WebViewActivity2_ page = Robolectric.buildActivity(WebViewActivity2_.class, shadowOf(about).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView1);
        assertEquals("http://portal.example/special/app_mianze/", shadowOf(web).getLastLoadedUrl());
        // An ordinary link returns true and is loaded in the same view, as the next check shows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://portal.example/special/terms/"));
        assertEquals("http://portal.example/special/terms/", shadowOf(web).getLastLoadedUrl());
        // A login link starts the login screen instead of loading the link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://portal.example/login.html");
        assertEquals(LoginActivity_.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // A back link closes the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://portal.example/back/");
        assertTrue(page.isFinishing());
    }
}
