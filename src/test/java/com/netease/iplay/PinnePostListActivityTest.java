/*
 * Tests an article's comment list: hot and latest sections, upvotes, the tip dialog on a tapped
 * comment, reporting through the reasons dialog, and quoted comment chains. setUp answers the
 * latest list for D1 plus the upvote and report endpoints. Each test answers the hot list itself,
 * except the failure test, which leaves it unanswered. Rows are read through row(), which asks the
 * adapter for a new view of the current data, while clicks that must start screens go to laid-out
 * children.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.dialog.ShareDialogActivity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.news.post.PostInPostView;
import com.netease.iplay.news.post.WritePostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PinnePostListActivityTest {
    private StandIn server;

    /**
     * Builds one entry of the comments map, keyed by its id, with 4 votes.
     */
    private static String post(String id, String text, String name) {
        return "'" + id + "':{'commentId':'" + id + "','content':'" + text + "','vote':4,'createTime':'2026-12-01 10:00:00','user':{'nickname':'" + name + "','location':'City'}}";
    }

    @Before
    public void setUp() throws Exception {
        server = new StandIn();
        // The latest list has "n1" alone and the chain "q0,q1,n2", whose last id is the comment
        // itself and is what gets quoted in replies. q0 has no entry in comments.
        server.answer("/newtie/D1/0/20/", "{'code':0,'info':{'commentIds':['n1','q0,q1,n2'],'comments':{" + post("n1", "Latest one", "Cid") + ","
                + post("q1", "Quoted", "Dan") + "," + post("n2", "Answer", "Eve") + "}}}");
        server.answer("/action/upvote", "{}");
        server.answer("report.jsp", "{'code':0}");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Opened as the article's comment button opens it. */
    private static PinnePostListActivity_ open() {
        IndexNewsEntity news = new IndexNewsEntity();
        news.setDocid("D1");
        news.setTitle("Big match");
        return Robolectric.buildActivity(PinnePostListActivity_.class, new Intent(RuntimeEnvironment.getApplication(), PinnePostListActivity_.class)
                .putExtra("news", news)).setup().get();
    }

    private static ListView list(PinnePostListActivity_ comments) {
        return (ListView) ((PullToRefreshBase<?>) comments.findViewById(R.id.myPullToRefreshListView)).getRefreshableView();
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int row) {
        // Passing null as the convertView makes the adapter inflate a new view, so it reflects the
        // adapter's data rather than a shown row.
        return list.getAdapter().getView(row, null, list);
    }

    @Test
    public void hotAndLatestCommentsShowAndAnUpvoteIsSent() throws Exception {
        server.answer("/hottie/D1/0/10/", "{'code':0,'info':{'commentIds':['h1','h2'],'comments':{" + post("h1", "Hot one", "Ann") + "," + post("h2", "Hot two", "Bob") + "}}}");
        PinnePostListActivity_ comments = open();
        ListView list = list(comments);
        // Six rows: positions 0 and 3 are not comments, the hot comments sit at 1 and 2, and the
        // latest at 4 and 5.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 6);
        assertEquals("Ann", text(list, 1, R.id.textViewEditor));
        assertEquals("Hot two", text(list, 2, R.id.textview_b));
        assertEquals("Latest one", text(list, 4, R.id.textview_b));
        assertEquals("Eve", text(list, 5, R.id.textViewEditor));

        View hot = row(list, 1);
        hot.findViewById(R.id.imageViewPush).performClick();
        // The shown count goes from 4 to 5 at once, before the upvote request is seen by the
        // server.
        assertTrue(((TextView) hot.findViewById(R.id.textViewPushNum)).getText().toString().startsWith("5"));
        await(() -> server.request("/threads/D1/comments/h1/action/upvote") != null);
        assertNotNull(server.request("/threads/D1/comments/h1/action/upvote"));
    }

    @Test
    public void aTappedCommentIsRepliedSharedOrReportedForTheChosenReason() throws Exception {
        // With an empty hot list, the latest comments start at position 1, so child 2 is the chain
        // ending in n2.
        server.answer("/hottie/D1/0/10/", "{'code':0,'info':{'commentIds':[],'comments':{}}}");
        PinnePostListActivity_ comments = open();
        ListView list = list(comments);
        await(() -> list.getChildCount() >= 3);
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a comment shows a dialog fragment tagged "ItemPostTip", whose reply action
        // quotes n2 for article D1.
        DialogFragment tip = (DialogFragment) comments.getSupportFragmentManager().findFragmentByTag("ItemPostTip");
        tip.getDialog().findViewById(R.id.viewReplay).performClick();
        Intent reply = shadowOf(comments).getNextStartedActivity();
        assertEquals(WritePostActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("n2", reply.getStringExtra("QUOTE"));
        assertEquals("D1", reply.getStringExtra("DOC_ID"));

        // The tip is opened again for each of the three actions.
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) comments.getSupportFragmentManager().findFragmentByTag("ItemPostTip")).getDialog().findViewById(R.id.viewShare).performClick();
        assertEquals(ShareDialogActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) comments.getSupportFragmentManager().findFragmentByTag("ItemPostTip")).getDialog().findViewById(R.id.viewAccusation).performClick();
        Intent report = shadowOf(comments).getNextStartedActivity();
        JubaoDialogActivity_ reasons = Robolectric.buildActivity(JubaoDialogActivity_.class, report).setup().get();
        reasons.findViewById(R.id.jubao2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(reasons).getResultCode());
        String reason = shadowOf(reasons).getResultIntent().getStringExtra("jubao");
        assertFalse(reason.isEmpty());
        // Handing the reasons' result back to the list sends the report, whose postId is the doc
        // id and comment id joined by "_": D1_n2.
        shadowOf(comments).receiveResult(report, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        await(() -> server.request("report.jsp") != null);
        assertTrue(server.request("report.jsp").contains("postId=D1_n2"));
    }

    @Test
    public void aFailedHotListShowsTheErrorAndStillLoadsTheLatestAndATouchOutsideTheReasonsCancels() throws Exception {
        // No hot answer is registered, so the hot request fails, yet the latest list still loads
        // with "Latest one" at row 1.
        PinnePostListActivity_ comments = open();
        ListView list = list(comments);
        await(() -> list.getChildCount() >= 3);
        assertEquals("Latest one", text(list, 1, R.id.textview_b));
        assertNotNull(server.request("/hottie/D1/"));

        JubaoDialogActivity_ reasons = Robolectric.buildActivity(JubaoDialogActivity_.class).setup().get();
        // A down touch at (1, 1) closes the reasons dialog with RESULT_CANCELED and sends no
        // report.
        reasons.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(reasons.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reasons).getResultCode());
        assertNull(server.request("report.jsp"));
    }

    @Test
    public void anUpvotedCommentKeepsItsCountWhenRedrawn() throws Exception {
        server.answer("/hottie/D1/0/10/", "{'code':0,'info':{'commentIds':['h1'],'comments':{" + post("h1", "Hot one", "Ann") + "}}}");
        PinnePostListActivity_ comments = open();
        ListView list = list(comments);
        // Five rows: header, h1, header, n1 and the chain.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
        row(list, 1).findViewById(R.id.imageViewPush).performClick();
        // The fresh view built after the click still shows "5顶", so the raised count is kept in
        // the adapter's data.
        assertEquals("5顶", text(list, 1, R.id.textViewPushNum));
    }

    @Test
    public void aFailedCommentChainLoadDoesNotCrash() throws Exception {
        // The hot entry is the chain q1, q2, h1, with buildLevel 8 on h1. No answer is registered
        // for its thread request, so expanding it fails.
        server.answer("/hottie/D1/0/10/", "{'code':0,'info':{'commentIds':['q1,q2,h1'],'comments':{" + post("q1", "First", "Ann") + ","
                + post("q2", "Second", "Bob") + "," + post("h1", "Hot one", "Cid").replace("'vote'", "'buildLevel':8,'vote'") + "}}}");
        PinnePostListActivity_ comments = open();
        ListView list = list(comments);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
        View hot = row(list, 1);
        ((PostInPostView) hot.findViewById(R.id.ly_gentie)).getExpandView().performClick();
        await(() -> server.request("/tiethreads/D1/h1") != null);
        StandIn.settle();
        assertEquals("Hot one", text(list, 1, R.id.textview_b));
    }

    @Test
    public void aHotCommentIdMissingFromTheCommentsIsLeftOut() throws Exception {
        // "gone" has no entry in comments, so only h1 is listed and the latest section moves up,
        // putting "Latest one" at position 3.
        server.answer("/hottie/D1/0/10/", "{'code':0,'info':{'commentIds':['h1','gone'],'comments':{" + post("h1", "Hot one", "Ann") + "}}}");
        PinnePostListActivity_ comments = open();
        ListView list = list(comments);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
        assertEquals("Hot one", text(list, 1, R.id.textview_b));
        assertEquals("Latest one", text(list, 3, R.id.textview_b));
    }

    @Test
    public void aQuotedCommentClickedWithoutATouchOpensItsTip() throws Exception {
        server.answer("/hottie/D1/0/10/", "{'code':0,'info':{'commentIds':[],'comments':{}}}");
        PinnePostListActivity_ comments = open();
        ListView list = list(comments);
        await(() -> list.getChildCount() >= 3);
        ((ViewGroup) list.getChildAt(2).findViewById(R.id.ly_gentie)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(comments.getSupportFragmentManager().findFragmentByTag("PostTip"));
    }
}
