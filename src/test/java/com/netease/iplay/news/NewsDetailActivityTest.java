/*
 * Tests the article screen NewsDetailActivity_ end to end under Robolectric. A fresh StandIn in
 * each setUp answers article D1 with full JSON and D9 with a failure code. open builds the
 * activity with a DOC_ID extra and waits until either the web view has received HTML or the error
 * view shows. The tests then read the HTML passed to loadDataWithBaseURL and feed custom-scheme
 * links to the WebViewClient through tap. They also call the page's JavaScript interface, click
 * the bottom bar, and check that retry after a failure asks the server again.
 */
package com.netease.iplay.news;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.iplay.PinnePostListActivity_;
import com.netease.iplay.R;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.StandIn;
import com.netease.iplay.news.post.WritePostActivity;
import com.netease.iplay.store.FavoriteStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    public static final String ARTICLE = "{'code':0,'info':{'article':{'docid':'D1','title':'Big match','digest':'','source':'Src','ptime':'12-01',"
            + "'body':'<p>Start</p><!--IMG#0--><!--IMG#1--><!--VIDEO#0--><!--VOTE#0-->','replyCount':5,"
            + "'img':[{'ref':'<!--IMG#0-->','src':'http://img.example/a.jpg','alt':'A','pixel':'400*300'},"
            + "{'ref':'<!--IMG#1-->','src':'http://img.example/b.jpg','alt':'B','pixel':'','photosetID':'00AJ|PS1'}],"
            + "'video':[{'ref':'<!--VIDEO#0-->','url_mp4':'http://v.example/v.mp4','alt':'clip','cover':'http://img.example/c.jpg'}],"
            + "'votes':[{'ref':'<!--VOTE#0-->','voteid':7,'digest':'Which?','sumnum':3,'date':'2026-12-31','voteitem':[{'id':1,'name':'Xa','num':2},{'id':2,'name':'Yb','num':1}]}],"
            + "'keyword_search':[{'word':'kw1'},{'word':'kw2'}],'relative_sys':[{'id':'D2','title':'Other news','imgsrc':'','ptime':'t','source':'s'}]},"
            + "'tie':{'commentIds':['c1','c2,c3'],'comments':{'c1':{'commentId':'c1','content':'First!','user':{'nickname':'Ann'}},"
            + "'c2':{'commentId':'c2','content':'Quoted','user':{'nickname':'Bob'}},'c3':{'commentId':'c3','content':'Reply','user':{'nickname':'Cid'}}}},"
            + "'topicOrderSource':{'collect':false,'info':{'topicId':'T1','topicName':'Topic one','sourceType':1}}}}";
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = new StandIn();
        server.answer("/news/appDetail/D1", ARTICLE);
        // A nonzero code, the case that must lead to the error view.
        server.answer("/news/appDetail/D9", "{'code':-1,'msg':'gone'}");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Opens an article the way a news list item does (NewsItemRouter, DOC_ID). */
    static NewsDetailActivity_ open(String docId) throws Exception {
        // setup creates, starts and resumes the activity. The article request finishes later, so
        // await polls until the template has been loaded into the web view or the error view is
        // visible.
        NewsDetailActivity_ page = Robolectric.buildActivity(NewsDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(),
                NewsDetailActivity_.class).putExtra("DOC_ID", docId)).setup().get();
        await(() -> shadowOf(page.webView).getLastLoadDataWithBaseURL() != null || page.loadingView.findViewById(R.id.loading_view_error).isShown());
        return page;
    }

    /**
     * Hands link to the page's WebViewClient as if the web view were navigating, and requires the
     * client to claim it by returning true. Returns the intent of the activity it started, or null
     * when none was started.
     */
    private static Intent tap(NewsDetailActivity_ page, String link) {
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page.webView, link));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void theArticleShowsThroughTheTemplateAndItsLinksOpenPicturesVideoSearchRelativeAndComments() throws Exception {
        NewsDetailActivity_ page = open("D1");
        // The HTML the activity built from its template and the article JSON.
        String html = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1 class=\"long\">Big match</h1>"));
        // Image 0 has a pixel size and is inlined as src1. Image 1 belongs to a photo set, so its
        // link carries the photosetID and its index 1 in the img array.
        assertTrue(html.contains("src1='http://img.example/a.jpg'") && html.contains("href1='imgset://http://img.example/b.jpg#00AJ|PS1#1'"));
        assertTrue(html.contains("data-id=\"7\"") && html.contains("href=\"keywords://#1\"") && html.contains("relative://#0"));
        assertTrue(html.contains("Ann") && html.contains("Reply") && !html.contains("Quoted") && html.contains("comment://all"));
        assertTrue(html.contains("Topic one") && html.contains("collect://"));

        // The number after the last # of an img link comes back as the index extra.
        assertEquals(1, tap(page, "img://http://img.example/b.jpg#1").getIntExtra("index", -1));
        assertTrue(tap(page, "imgset://http://img.example/b.jpg#00AJ|PS1#1").getStringExtra("setid").endsWith("#00AJ|PS1"));
        // Whatever the link text, VIDEO_URL comes back as the article's url_mp4.
        assertEquals("http://v.example/v.mp4", tap(page, "video://http//v.example/v.mp4#clip").getStringExtra("VIDEO_URL"));
        assertEquals("kw2", tap(page, "keywords://#1").getStringExtra("key_word"));
        assertEquals("D2", tap(page, "relative://#0").getStringExtra("DOC_ID"));
        assertEquals(PinnePostListActivity_.class.getName(), tap(page, "comment://all").getComponent().getClassName());
        assertTrue(tap(page, "show://") == null);

        // The page's font buttons and vote keep their choice for the next article
        NewsDetailActivity js = (NewsDetailActivity) shadowOf(page.webView).getJavascriptInterface("newsDetail");
        // Calls the interface the page's scripts use. The font choice reappears as body class f2
        // in the next page built, and the vote id is stored under docid D1 in AppSettings.
        js.saveFontInfo(2);
        js.saveVoteId(7);
        assertTrue(AppSettings.getNewsVoteIds("D1").contains(7));
        NewsDetailActivity_ again = open("D1");
        assertTrue(shadowOf(again.webView).getLastLoadDataWithBaseURL().data.contains("<body class=\"f2\">"));
        // once shown, the page gets the results of the vote already made and the topic bar
        shadowOf(again.webView).getWebViewClient().onPageFinished(again.webView, "");
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(again.webView).getLastLoadedUrl().startsWith("javascript:associate.votebind('[{\"id\":1,\"name\":\"Xa\""));
        assertEquals("Topic one", ((TextView) again.findViewById(R.id.tv_title_head)).getText().toString());
    }

    @Test
    public void theBottomBarCountsCommentsFavoritesTheArticleAndOpensTheEditorAndComments() throws Exception {
        NewsDetailActivity_ page = open("D1");
        // The idle lets the bottom bar be filled, showing the article's replyCount of 5.
        ShadowLooper.idleMainLooper();
        View bar = page.findViewById(R.id.sendcommendlayout);
        assertEquals("5", ((TextView) bar.findViewById(R.id.threadNum)).getText().toString());
        // Favoriting stores the article in FavoriteStore and shows collection_suc at once. After
        // one second of looper time, the collection view is visible again.
        bar.findViewById(R.id.collect).performClick();
        assertEquals("D1", FavoriteStore.getNewsFavorites(page).get(0).docid);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.collection_suc).getVisibility());
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.collection).getVisibility());

        // The write button opens WritePostActivity for this docid. The thread button passes the
        // article as a Serializable extra.
        bar.findViewById(R.id.imageinput).performClick();
        Intent write = shadowOf(page).getNextStartedActivity();
        assertEquals(WritePostActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("D1", write.getStringExtra("DOC_ID"));
        bar.findViewById(R.id.thread).performClick();
        assertNotNull(shadowOf(page).getNextStartedActivity().getSerializableExtra("article"));
    }

    @Test
    public void anArticleWithoutCommentsOrVotesShows() throws Exception {
        // An answer with no img, video, votes, tie or topicOrderSource must still render, and
        // onPageFinished must run without them. The test passes as long as nothing throws.
        server.answer("/news/appDetail/D3", "{'code':0,'info':{'article':{'docid':'D3','title':'Quiet one','digest':'','source':'Src','ptime':'12-01','body':'<p>Calm</p>','replyCount':0}}}");
        NewsDetailActivity_ page = open("D3");
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("Quiet one"));
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFailedArticleShowsTheErrorViewAndRetryAsksAgain() throws Exception {
        // D9's failure code shows the error view. Clicking it hides the view while the request is
        // repeated; when the second failure arrives the view shows again, so the endpoint was
        // asked twice.
        NewsDetailActivity_ page = open("D9");
        assertTrue(page.loadingView.findViewById(R.id.loading_view_error).isShown());
        page.loadingView.findViewById(R.id.loading_view_error).performClick();
        assertTrue(!page.loadingView.findViewById(R.id.loading_view_error).isShown());
        await(() -> page.loadingView.findViewById(R.id.loading_view_error).isShown());
        assertEquals(2, server.count("/news/appDetail/D9"));
    }
}
