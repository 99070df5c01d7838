package com.netease.iplay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.entity.ArticleEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Throwaway harness for issue 7: opens each screen as its caller does. */
@RunWith(RobolectricTestRunner.class)
public class Screens7Harness {
    MockWebServer server;

    @Before
    public void up() throws Exception {
        server = new MockWebServer();
        for (int i = 0; i < 50; i++) server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + server.getPort());
    }

    @After
    public void down() throws Exception { server.shutdown(); }

    static Intent in(Class<?> c) { return new Intent(RuntimeEnvironment.getApplication(), c); }

    static Activity open(Class<? extends Activity> c, Intent i) throws Exception {
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        for (int k = 0; k < 10; k++) { Thread.sleep(100); ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); }
        System.out.println("OPENED " + c.getSimpleName() + " finishing=" + a.isFinishing());
        return a;
    }

    static IndexNewsEntity news() { IndexNewsEntity n = new IndexNewsEntity(); n.setDocid("D1"); n.setTitle("T"); return n; }

    @Test public void start() throws Exception { open(StartActivity_.class, in(StartActivity_.class)); }
    @Test public void indexTab() throws Exception { open(IndexTabActivity_.class, in(IndexTabActivity_.class)); }
    @Test public void bbsMessage() throws Exception { open(BbsMessageActivity.class, in(BbsMessageActivity.class).putExtra("MSG_TYPE", 1)); }
    @Test public void channel() throws Exception { open(ChannelActivity_.class, in(ChannelActivity_.class)); }
    @Test public void forumWebview() throws Exception { open(ForumWebviewActivity_.class, in(ForumWebviewActivity_.class).putExtra("WEBVIEW_URL", "http://bbs.example/f")); }
    @Test public void gameColumn() throws Exception { open(GameColumnActivity_.class, in(GameColumnActivity_.class)); }
    @Test public void jubao() throws Exception { open(JubaoDialogActivity_.class, in(JubaoDialogActivity_.class)); }
    @Test public void messageNew() throws Exception { open(MessageNewActivity.class, in(MessageNewActivity.class)); }
    @Test public void bigPic() throws Exception { open(NewsDetialBigPicActivity_.class, in(NewsDetialBigPicActivity_.class).putExtra("setid", "|S1").putExtra("news", news())); }
    @Test public void bigPicUrls() throws Exception { ArrayList<String> u = new ArrayList<>(); u.add("http://img.example/a.jpg"); ArrayList<String> t = new ArrayList<>(); t.add("a");
        open(NewsDetialBigPicActivity_.class, in(NewsDetialBigPicActivity_.class).putExtra("imgUrls", u).putExtra("imgAlts", t).putExtra("index", 0)); }
    @Test public void otherMessage() throws Exception { open(OtherMessageActivity.class, in(OtherMessageActivity.class).putExtra("MSG_TYPE", 2)); }
    @Test public void pinnePostList() throws Exception { open(PinnePostListActivity_.class, in(PinnePostListActivity_.class).putExtra("news", news()).putExtra("article", new ArticleEntity())); }
    @Test public void pushMsg() throws Exception { open(PushMsgDialogActivity.class, in(PushMsgDialogActivity.class).putExtra("message", "{\"title\":\"t\",\"content\":\"c\"}")); }
    @Test public void searchBbs() throws Exception { open(SearchBbsActivity_.class, in(SearchBbsActivity_.class).putExtra("forum_fid", "1")); }
    @Test public void searchNews() throws Exception { open(SearchNewsActivity_.class, in(SearchNewsActivity_.class)); }
    @Test public void shareLogin() throws Exception { open(ShareLoginActivity_.class, in(ShareLoginActivity_.class)); }
    @Test public void videoPlay() throws Exception { open(VideoPlayActivity.class, in(VideoPlayActivity.class).putExtra("VIDEO_URL", "http://v.example/a.mp4")); }
    @Test public void webDialog() throws Exception { open(WebDialogActivity_.class, in(WebDialogActivity_.class).putExtra("w_url", "http://w.example/").putExtra("WEBVIEW_TITLE", "t").putExtra("WEBVIEW_DESC", "d").putExtra("WEBVIEW_IMG", "http://w.example/i.png")); }
    @Test public void webView() throws Exception { open(WebViewActivity_.class, in(WebViewActivity_.class).putExtra("WEBVIEW_URL", "http://w.example/")); }
    @Test public void webView2() throws Exception { open(WebViewActivity2_.class, in(WebViewActivity2_.class).putExtra("WEBVIEW_URL", "http://w.example/").putExtra("WEBVIEW_TITLE", "t")); }
    @Test public void articleList() throws Exception { JingXuanEntity j = new JingXuanEntity(); j.setTopicId("T1"); j.setTopicName("n");
        open(com.netease.iplay.artilce.ArticleListActivity.class, in(com.netease.iplay.artilce.ArticleListActivity.class).putExtra("JingXuanEntity", j)); }
    @Test public void shareDialog() throws Exception { open(com.netease.iplay.dialog.ShareDialogActivity.class, in(com.netease.iplay.dialog.ShareDialogActivity.class).putExtra("news", news())); }
    @Test public void browseRecord() throws Exception { open(com.netease.iplay.forum.community.mine.MyBrowseRecordActivity.class, in(com.netease.iplay.forum.community.mine.MyBrowseRecordActivity.class)); }
    @Test public void forumDetail() throws Exception { open(com.netease.iplay.forum.detail.ForumDetailActivity.class, in(com.netease.iplay.forum.detail.ForumDetailActivity.class).putExtra("forum_fid", "1")); }
    @Test public void threadDetail() throws Exception { ForumThreadEntity t = new ForumThreadEntity(); t.setTid("5");
        open(com.netease.iplay.forum.detail.ForumThreadDetailActivity.class, in(com.netease.iplay.forum.detail.ForumThreadDetailActivity.class).putExtra("thread", t).putExtra("src", true)); }
    @Test public void editPost() throws Exception { open(com.netease.iplay.forum.publish.EditPostActivity_.class, in(com.netease.iplay.forum.publish.EditPostActivity_.class).putExtra("forum_fid", "1")); }
    @Test public void replyPost() throws Exception { ForumThreadEntity t = new ForumThreadEntity(); t.setTid("5");
        open(com.netease.iplay.forum.publish.ReplyPostActivity_.class, in(com.netease.iplay.forum.publish.ReplyPostActivity_.class).putExtra("thread", t).putExtra("forum_fid", "1")); }
    @Test public void newsDetail() throws Exception { open(com.netease.iplay.news.NewsDetailActivity_.class, in(com.netease.iplay.news.NewsDetailActivity_.class).putExtra("news", news()).putExtra("isbanner", false)); }
    @Test public void newsDetailDoc() throws Exception { open(com.netease.iplay.news.NewsDetailActivity_.class, in(com.netease.iplay.news.NewsDetailActivity_.class).putExtra("DOC_ID", "D1").putExtra("from_jingxuan_column", false)); }
    @Test public void writePost() throws Exception { open(com.netease.iplay.news.post.WritePostActivity.class, in(com.netease.iplay.news.post.WritePostActivity.class).putExtra("DOC_ID", "D1").putExtra("QUOTE", "q").putExtra("POST_TEXT", "p").putExtra("news_img", 0)); }
    @Test public void pullRecycler() throws Exception { open(com.netease.iplay.widget.recyclerview.PullToRefreshRecyclerViewActivity.class, in(com.netease.iplay.widget.recyclerview.PullToRefreshRecyclerViewActivity.class)); }
}
