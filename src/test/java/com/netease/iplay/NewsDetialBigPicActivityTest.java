/*
 * Tests the full-screen picture viewer, both when an article's picture-set link opens it and when
 * it is opened directly with picture URLs and captions. setUp answers set PS1 with three pictures,
 * gives set PS2 a non-JSON answer, and serves a body for PS1's first picture. open builds the
 * viewer and idles the main looper so posted work runs before the assertions.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.news.NewsDetailActivity_;
import com.netease.iplay.store.FavoriteStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewsDetialBigPicActivityTest {
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = new StandIn();
        // Only the first picture carries a comment link, and "BP7" is later taken from its file
        // name.
        server.answer("getPhotoListBySetid/PS1", "[{'img':'http://img.example/1.gif','title':'One','comment':'http://c.example/x/BP7.html'},"
                + "{'img':'http://img.example/2.jpg','title':'Two'},{'img':'http://img.example/3.jpg','title':'Three'}]");
        // A non-JSON answer makes this set's load fail.
        server.answer("getPhotoListBySetid/PS2", "busy");
        // Serves the first picture's bytes so its ImageView can get a drawable.
        server.answer("img.example/1.gif", "GIF89a\1\0\1\0\0\0\0,\0\0\0\0\1\0\1\0\0\2\2D\1\0;");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static NewsDetialBigPicActivity_ open(Intent intent) throws Exception {
        NewsDetialBigPicActivity_ viewer = Robolectric.buildActivity(NewsDetialBigPicActivity_.class, intent).setup().get();
        // Runs tasks posted to the main looper during setup so the first page is bound.
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    private static String text(NewsDetialBigPicActivity_ viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    @Test
    public void aPhotoSetOfAnArticleLoadsPagesPicturesCaptionsAndIsKeptAsFavorite() throws Exception {
        server.answer("/news/appDetail/D1", com.netease.iplay.news.NewsDetailActivityTest.ARTICLE);
        NewsDetailActivity_ article = Robolectric.buildActivity(NewsDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(),
                NewsDetailActivity_.class).putExtra("DOC_ID", "D1")).setup().get();
        WebView web = (WebView) article.findViewById(R.id.webView1);
        // Waits until the article's HTML is in the WebView, so its client can be driven.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // a phone names its networks (the pictures' downloader looks for one named WIFI)
        for (NetworkInfo network : ((ConnectivityManager) article.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Reflection sets the type name on every NetworkInfo the manager reports.
            ReflectionHelpers.setField(network, "mTypeName", "MOBILE");
        }
        // The link carries the set id "00AJ|PS1", and the part after "|" is what the request
        // fetches, just as "00AJ|PS2" below fetches PS2.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "imgset://http://img.example/b.jpg#00AJ|PS1#1");
        NewsDetialBigPicActivity_ viewer = open(shadowOf(article).getNextStartedActivity());
        // Three entries give the total "/3", and the first caption, "One", shows.
        await(() -> text(viewer, R.id.textViewTotalNum).equals("/3"));
        assertEquals("/3", text(viewer, R.id.textViewTotalNum));
        assertEquals("One", text(viewer, R.id.textViewDig));
        // The loading view hides once the first picture is decoded, after which the image has a
        // drawable.
        await(() -> !viewer.findViewById(R.id.loadingview).isShown());
        assertNotNull(((ImageView) viewer.findViewById(R.id.big_pic)).getDrawable());
        ((ViewPager) viewer.findViewById(R.id.imageBig)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("3", text(viewer, R.id.textViewNowNum));
        assertEquals("Three", text(viewer, R.id.textViewDig));

        View bar = viewer.findViewById(R.id.sendcommendlayout);
        bar.findViewById(R.id.collect).performClick();
        assertEquals("PS1", FavoriteStore.getImgSetFavorites(viewer).get(0).picSetId);
        bar.findViewById(R.id.thread).performClick();
        // The thread button passes an IndexNewsEntity whose bigpic_id comes from the first
        // picture's comment URL.
        assertEquals("BP7", ((com.netease.iplay.entity.IndexNewsEntity) shadowOf(viewer).getNextStartedActivity().getSerializableExtra("news")).bigpic_id);
    }

    @Test
    public void anArticlesPicturesShowWithoutAskingAndAFailedSetShowsTheErrorView() throws Exception {
        // With URLs and alts given directly and index 1, the viewer starts on the second of two
        // pictures, hides the comment bar and requests no set.
        Intent pictures = new Intent(RuntimeEnvironment.getApplication(), NewsDetialBigPicActivity_.class)
                .putExtra("imgUrls", new ArrayList<>(Arrays.asList("http://img.example/a.jpg", "http://img.example/b.jpg")))
                .putExtra("imgAlts", new ArrayList<>(Arrays.asList("A", "B"))).putExtra("index", 1);
        NewsDetialBigPicActivity_ viewer = open(pictures);
        assertEquals("/2", text(viewer, R.id.textViewTotalNum));
        assertEquals("B", text(viewer, R.id.textViewDig));
        assertEquals(View.GONE, viewer.findViewById(R.id.sendcommendlayout).getVisibility());
        assertNull(server.request("getPhotoListBySetid"));

        NewsDetialBigPicActivity_ failed = open(new Intent(RuntimeEnvironment.getApplication(), NewsDetialBigPicActivity_.class).putExtra("setid", "00AJ|PS2"));
        await(() -> failed.findViewById(R.id.loading_view_error).isShown());
        assertTrue(failed.findViewById(R.id.loading_view_error).isShown());
        failed.findViewById(R.id.loading_view_error).performClick();
        // The retry hides the error view while it loads again, and the second failure brings the
        // view back, giving two requests in all.
        assertTrue(!failed.findViewById(R.id.loading_view_error).isShown());
        await(() -> failed.findViewById(R.id.loading_view_error).isShown());
        assertEquals(2, server.count("getPhotoListBySetid/PS2"));
    }
}
