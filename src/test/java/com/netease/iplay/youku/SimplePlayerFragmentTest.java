/*
 * Drives a news article through inline video playback under Robolectric. A StandIn server answers
 * the article request, and the page's video link is handed to the web view client. The test then
 * checks where the player fragment sits and that a landscape configuration makes it full screen.
 * It also checks that each back press undoes one level, first full screen and then the player,
 * without closing the article. The server is kept in a field so tearDown can stop it after the
 * test.
 */
package com.netease.iplay.youku;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;

import com.netease.iplay.R;
import com.netease.iplay.StandIn;
import com.netease.iplay.news.NewsDetailActivityTest;
import com.netease.iplay.news.NewsDetailActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SimplePlayerFragmentTest {
    private StandIn server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void anArticlesVideoPlaysInlineGoesFullScreenAndBackClosesIt() throws Exception {
        server = new StandIn();
        server.answer("/news/appDetail/D1", NewsDetailActivityTest.ARTICLE);
        NewsDetailActivity_ article = Robolectric.buildActivity(NewsDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(),
                NewsDetailActivity_.class).putExtra("DOC_ID", "D1")).setup().get();
        WebView web = (WebView) article.findViewById(R.id.webView1);
        // The article HTML reaches the web view only after the server has answered, so the link is
        // not used until some data has been loaded.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // Calling the client directly acts as a tap on the page's video link, with a youku page
        // address after the video scheme.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "video://http//v.youku.com/v_show/id_XMTk5.html#clip");
        // Runs pending main-thread work, which is where the player fragment gets added, before the
        // fragment is looked up by its tag.
        ShadowLooper.idleMainLooper();
        SimplePlayerFragment player = (SimplePlayerFragment) article.getSupportFragmentManager().findFragmentByTag("PLAYERFRAGMENT");
        assertTrue(player.isPlayerManagerInitalSuccessed() && !player.isPausing());
        assertTrue(player.getView().getParent() == article.findViewById(R.id.playerContainer));

        Configuration landscape = new Configuration(article.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration is a copy of the current one with only the orientation changed. It is
        // passed straight to the fragment, so the activity is not recreated.
        player.onConfigurationChanged(landscape);
        assertTrue(player.isFullScreen());
        // The first back press must only leave full screen. The second must remove the player
        // fragment, and the article must stay open.
        article.onBackPressed();
        assertFalse(player.isFullScreen());
        article.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(article.getSupportFragmentManager().findFragmentByTag("PLAYERFRAGMENT"));
        assertFalse(article.isFinishing());
    }
}
