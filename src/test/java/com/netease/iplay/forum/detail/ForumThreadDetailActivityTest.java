/*
 * Tests the thread detail screen, which renders a thread into a WebView as HTML and handles page
 * turns, author filtering, images, links, favorites, sharing, replies, reports, voting and
 * editing. Setup answers the viewthread, pollvote and report modules, opens thread 11 as a board
 * list would, finds the detail fragment by its "DETAILFRAGMENT" tag and waits until the WebView
 * has loaded data; the tests read that HTML back through the WebView's shadow. Several tests
 * register a new viewthread answer and open another thread, so that thread's load gets the new
 * reply, including replies that must close the screen.
 */
package com.netease.iplay.forum.detail;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.iplay.EmptyActivity;
import com.netease.iplay.JubaoDialogActivity_;
import com.netease.iplay.NewsDetialBigPicActivity_;
import com.netease.iplay.R;
import com.netease.iplay.dialog.ShareDialogActivity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.StandIn;
import com.netease.iplay.forum.publish.ReplyPostActivity_;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.widget.pull_to_refresh.MyPullToRefreshWebViewThreadDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumThreadDetailActivityTest {
    private StandIn server;
    private ForumThreadDetailActivity activity;
    private ForumThreadDetailFragment page;
    private WebView web;

    @Before
    public void openThread() throws Exception {
        server = new StandIn();
        // The thread has ppp 2 and maxposition 3, and the page grid and indicator below are
        // expected to show two pages. Post 501 is by the thread's author 7 and has three trailing
        // breaks and one image attachment; post 502 allows editing and comments and has one
        // comment; the poll is single-choice with two options.
        server.answer("module=viewthread", "{'variables':{'fid':'101','ppp':2,"
                + "'thread':{'tid':'11','fid':'101','subject':'First thread','authorid':'7','author':'ann','replies':'2','maxposition':'3','typename':'Guide'},"
                + "'postlist':[{'pid':'501','authorid':'7','author':'ann','position':'1','message':'Hello <b>world</b><br><br><br>','allowshowreply':'1','allowshowreport':'1',"
                + "'attachments':{'9':{'attachment':'a/b.jpg','url':'/data/attachment/forum/'}}},"
                + "{'pid':'502','authorid':'8','author':'bob','position':'2','message':'Second floor','allowshowreply':'1','allowshowedit':'1','allowshowcomment':'1'}],"
                + "'comments':{'502':[{'author':'cat','comment':'Nice'}]},"
                + "'special_poll':{'maxchoices':'1','expirations':4102444800,'allowvote':'1','polloptions':{"
                + "'1':{'polloptionid':'81','polloption':'Yes','votes':'4','percent':'80'},'2':{'polloptionid':'82','polloption':'No','votes':'1','percent':'20'}}}}}");
        // The vote and report answers serve threadActionsFavoriteShareReplyReportAndVote.
        server.answer("module=pollvote", "{'variables':{},'message':{'messageval':'thread_poll_succeed'}}");
        server.answer("module=report", "{'variables':{},'message':{'messageval':'report_succeed'}}");
        activity = open("11");
        // The tests call this fragment's post, vote, newWindow and newWindowImg methods directly.
        page = (ForumThreadDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("DETAILFRAGMENT");
        web = webOf(activity);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
    }

    /** Opens a thread the way a board's thread list does. */
    private static ForumThreadDetailActivity open(String tid) {
        ForumThreadEntity thread = new ForumThreadEntity();
        thread.setTid(tid);
        thread.setSubject("First thread");
        thread.setAuthorid("7");
        // forum_fid 101 and a false src are the extras a board's list passes; the author id 7
        // matches the thread author in the setup reply.
        return Robolectric.buildActivity(ForumThreadDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ForumThreadDetailActivity.class).putExtra("forum_fid", "101").putExtra("src", false).putExtra("thread", thread)).setup().get();
    }

    private static WebView webOf(Activity activity) {
        // The WebView is the refreshable view inside the pull-to-refresh wrapper.
        return ((MyPullToRefreshWebViewThreadDetail) activity.findViewById(R.id.pullToRefreshWebView)).getRefreshableView();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private String pageText(int current, int total) {
        // The current_page resource is formatted with the two numbers and passed through
        // Html.fromHtml, so markup in the resource takes no part in the comparison with the
        // indicator's text.
        return Html.fromHtml(activity.getString(R.string.current_page, current, total)).toString();
    }

    @Test
    public void threadPageRendersPostsAndTurnsPagesAndFiltersByAuthor() throws Exception {
        // The first load posts tid 11 and page 1 to the viewthread module.
        assertNotNull(server.request("POST http://forum.example/api/mobile/index.php?module=viewthread", "tid=11&page=1"));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The title line puts the thread's typename in brackets before the subject.
        assertTrue(html.contains("<h1>[Guide] First thread</h1>"));
        // The trailing breaks are dropped, so the message ends right at its closing div.
        assertTrue(html.contains("Hello <b>world</b></div>"));
        // Post 501's author is the thread author, so the name is followed by the bold "楼主" tag.
        assertTrue(html.contains("ann <b>楼主</b>"));
        assertTrue(html.contains("<input type=\"radio\" name=\"poll\" value=\"81\"> 1. Yes"));
        // The attachment's url and file name are joined onto the forum's image host and placed in
        // src1 instead of src.
        assertTrue(html.contains("src1=\"http://f.bbs.forum.example/data/attachment/forum/a/b.jpg\""));
        assertTrue(html.contains("<p>cat：Nice</p>"));
        // Only post 502 allows editing; its edit link passes position 2.
        assertTrue(html.contains("<a onclick=\"act(this, 2)\">编辑</a>"));
        final TextView pageIndicator = (TextView) activity.findViewById(R.id.current);
        await(() -> pageText(1, 2).equals(pageIndicator.getText().toString()));

        GridView pages = (GridView) activity.findViewById(R.id.pageList);
        // Two pages, matching the ppp and maxposition given in setup.
        assertEquals(2, pages.getCount());
        // Choosing the second grid cell requests page 2 and moves the indicator to page 2 of 2.
        pages.performItemClick(pages.getChildAt(1), 1, 0);
        await(() -> pageText(2, 2).equals(pageIndicator.getText().toString()));
        assertNotNull(server.request("tid=11&page=2"));

        // The filter button reloads page 1 limited to authorid 7.
        activity.findViewById(R.id.filterBtn).performClick();
        await(() -> server.request("tid=11&authorid=7&page=1") != null);
        assertNotNull(server.request("tid=11&authorid=7&page=1"));

        page.newWindowImg("http://img.example/big.png");
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetialBigPicActivity_.class.getName(), picture.getComponent().getClassName());
        // The big-picture screen receives a one-item list holding the clicked URL.
        assertEquals("[http://img.example/big.png]", picture.getSerializableExtra("imgUrls").toString());
        page.newWindow("http://web.example/hero");
        // Links open with the URL in the WEBVIEW_URL extra.
        assertEquals("http://web.example/hero", shadowOf(activity).getNextStartedActivity().getStringExtra("WEBVIEW_URL"));
    }

    @Test
    public void threadActionsFavoriteShareReplyReportAndVote() throws Exception {
        activity.findViewById(R.id.starBtn).performClick();
        // The favorite is checked through FavoriteStore after waiting for it to appear.
        await(() -> FavoriteStore.hasThreadFavorite(activity, "11"));
        assertTrue(FavoriteStore.hasThreadFavorite(activity, "11"));

        activity.findViewById(R.id.shareBtn).performClick();
        assertEquals(ShareDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Action 1 opens the reply screen with the floor's pid in "thread_pid" and its author's
        // name in "data_key".
        page.post(1, "", "502", "bob", "2", "");
        Intent reply = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyPostActivity_.class.getName(), reply.getComponent().getClassName());
        assertEquals("502", reply.getStringExtra("thread_pid"));
        assertEquals("bob", reply.getStringExtra("data_key"));

        // Action 4 starts the report dialog activity; the test builds it from that very intent,
        // picks the first reason and hands its result back to the thread screen, which then posts
        // the report with rid 502.
        page.post(4, "", "502", "bob", "2", "");
        Intent report = shadowOf(activity).getNextStartedActivity();
        JubaoDialogActivity_ reasons = Robolectric.buildActivity(JubaoDialogActivity_.class, report).setup().get();
        reasons.findViewById(R.id.jubao1).performClick();
        shadowOf(activity).receiveResult(report, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        await(() -> server.request("module=report") != null);
        assertNotNull(server.request("POST http://forum.example/api/mobile/index.php?version=163&charset=utf-8&module=report", "rid=502"));

        // Voting for option 81 posts it as pollanswers[] with URL-encoded brackets, together with
        // pollsubmit=yes.
        page.vote("81");
        await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:votebind"));
        assertNotNull(server.request("module=pollvote&tid=11", "pollanswers%5B%5D=81&pollsubmit=yes"));
        // After the success reply the page's votebind script gets the updated counts: Yes goes
        // from 4 to 5, No stays at 1.
        assertEquals("javascript:votebind('[{\"title\":\"Yes\",\"voteNum\":5},{\"title\":\"No\",\"voteNum\":1}]')",
                shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.editBtn).performClick();
        // The edit button starts EmptyActivity.
        assertEquals(EmptyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threadPageShowsAnEndedPollWithoutVotingAndLazyLoadsPostImages() throws Exception {
        // maxchoices 2 makes the poll multiple-choice and expirations 1000 makes it ended; post
        // 601 is by author 8, not the thread author 7, and its message holds an image inside a div
        // of class img.
        server.answer("module=viewthread", "{'variables':{'ppp':15,'thread':{'tid':'12','subject':'Poll','authorid':'7','maxposition':'1'},"
                + "'postlist':[{'pid':'601','authorid':'8','author':'bob','position':'1','message':'<div class=\\'img\\'><img src=\\'http://img.example/p.png\\'></div>'}],"
                + "'special_poll':{'maxchoices':'2','expirations':1000,'polloptions':{'1':{'polloptionid':'91','polloption':'Red','votes':'3','percent':'100'}}}}}");
        final WebView ended = webOf(open("12"));
        await(() -> shadowOf(ended).getLastLoadDataWithBaseURL() != null);

        String html = shadowOf(ended).getLastLoadDataWithBaseURL().data;
        // The summary line marks the poll multiple-choice and ended, with a participant count of
        // 0.
        assertTrue(html.contains("<p>多项选择 · 投票已结束 · 0人参与</p>"));
        // An ended poll shows its options as plain labels, with no vote button.
        assertTrue(html.contains("<p><label>1. Red</label>"));
        assertFalse(html.contains("<button"));
        // The image's src becomes a placeholder gif, and its address moves into src1 under the
        // image proxy host, to be loaded later.
        assertTrue(html.contains("<img src=\"http://static.example/game/img13/common/assets/img/px.gif\" src1=\"http://s.cimg.example/pi/img.example/p.png"));
        // No floor is by the thread author, so no author tag appears.
        assertFalse(html.contains("楼主"));
    }

    @Test
    public void threadPageClosesWhenTheForumRefusesOrFailsToAnswer() throws Exception {
        // A refusal message closes the screen and toasts the message's messagestr.
        server.answer("module=viewthread", "{'variables':{},'message':{'messageval':'thread_nonexistence','messagestr':'抱歉，指定的主题不存在'}}");
        final Activity refused = open("66");
        await(refused::isFinishing);
        assertTrue(refused.isFinishing());
        assertEquals("抱歉，指定的主题不存在", ShadowToast.getTextOfLatestToast());

        // A reply that is not JSON also closes the screen.
        server.answer("module=viewthread", "busy");
        final Activity failed = open("67");
        await(failed::isFinishing);
        assertTrue(failed.isFinishing());
    }

    @Test
    public void quotedReplyWithADollarSignStillRenders() throws Exception {
        // The message quotes text holding a dollar sign inside a reply_wrap div, followed by a
        // break and more text.
        server.answer("module=viewthread", "{'variables':{'ppp':15,'thread':{'tid':'13','subject':'Price','authorid':'7','maxposition':'1'},"
                + "'postlist':[{'pid':'701','authorid':'7','author':'ann','position':'1','message':'<div class=\\'reply_wrap\\'>costs $5</div><br>Cheap'}]}}");
        final WebView priced = webOf(open("13"));
        await(() -> shadowOf(priced).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(priced).getLastLoadDataWithBaseURL().data;
        // Single quotes come out as double quotes, the break after the quote block is dropped and
        // "$5" appears unchanged; the html is also the assertion message, so a failure shows what
        // was rendered.
        assertTrue(String.valueOf(html), html != null && html.contains("<div class=\"reply_wrap\">costs $5</div>Cheap"));
    }

    @Test
    public void threadPageClosesWhenTheAnswerHasNoThread() throws Exception {
        // A reply with variables but no thread object must also close the screen.
        server.answer("module=viewthread", "{'variables':{'ppp':15,'postlist':[]}}");
        final Activity empty = open("68");
        await(empty::isFinishing);
    }
}
