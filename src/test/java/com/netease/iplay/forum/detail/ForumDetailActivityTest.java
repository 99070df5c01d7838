/*
 * Exercises a board screen opened by fid 101 against canned answers for two boards and a banner
 * image. Setup removes 101 from the followed-board cache, answers both boards' list requests and
 * the banner request, builds the activity and waits until the last thread row renders, so each
 * test starts from a loaded board. The first test checks the header, pinned list, category tags
 * and times, following, opening a thread and the post editor. The second uses the right-hand
 * drawer to switch to a sub-board and to open search.
 */
package com.netease.iplay.forum.detail;

import static com.netease.iplay.StandIn.await;
import static com.netease.iplay.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.SearchBbsActivity_;
import com.netease.iplay.cache.BbsColumnCache;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.StandIn;
import com.netease.iplay.forum.publish.EditPostActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForumDetailActivityTest {
    private StandIn server;
    private ForumDetailActivity activity;

    @Before
    public void openBoard() throws Exception {
        // Follow state persists in BbsColumnCache, so it is cleared before the follow click is
        // checked.
        BbsColumnCache.removeFid("101");
        server = new StandIn();
        server.answer("fid=101&page=1", board("101", "Board A"));
        // The sub-board's list is answered up front because the drawer test switches to fid 201.
        server.answer("fid=201&page=1", board("201", "Sub A1"));
        server.answer("fid_img/101", "{'code':0,'info':{'bannerUrl':'http://img.example/banner.png'}}");
        activity = Robolectric.buildActivity(ForumDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ForumDetailActivity.class).putExtra("forum_fid", "101")).setup().get();
        // "Second thread" is the last row of the reply, so its presence means the whole list was
        // bound.
        await(() -> text(activity.findViewById(R.id.crv_forum_detail), "Second thread") != null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Builds a board reply for the given fid and name: two sub-boards, the second with an empty
     * fid, one thread type "Guide" under typeid 1, and three threads. Thread 31 has displayorder 1
     * and is expected in the pinned list; thread 11 uses typeid 1; thread 12 uses typeid 9, which
     * has no type, and its lastpost holds an HTML non-breaking space entity.
     */
    private static String board(String fid, String name) {
        return "{'variables':{'member_uid':'0','forum':{'fid':'" + fid + "','name':'" + name + "','posts':'900','todayposts':'12'},"
                + "'sublist':[{'fid':'201','name':'Sub A1'},{'fid':'','name':'No fid'}],'threadtypes':{'types':{'1':'Guide'}},"
                + "'forum_threadlist':[{'tid':'31','displayorder':'1','subject':'Pinned rules','lastpost':'1500000000'},"
                + "{'tid':'11','displayorder':'0','subject':'First thread','author':'ann','replies':'3','lastpost':'1500000000','typeid':'1'},"
                + "{'tid':'12','displayorder':'0','subject':'Second thread','author':'bob','replies':'0','lastpost':'yesterday&nbsp;10:00','typeid':'9'}]}}";
    }

    @Test
    public void boardShowsHeaderPinnedAndThreadsFollowsAndOpensThem() throws Exception {
        View list = activity.findViewById(R.id.crv_forum_detail);
        // The list request carries the page size 15, the fid and page 1.
        assertNotNull(server.request("GET http://forum.example/api/mobile/index.php?version=163&module=forumdisplay", "tpp=15&fid=101&page=1"));
        assertNotNull(server.request("GET http://content.example//news/discuz/discuz_model/fid_img/101"));
        assertEquals("Board A", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The post total is formatted through the totalPostNum string with the reply's posts value
        // 900.
        assertEquals(activity.getString(R.string.totalPostNum, "900"), ((TextView) activity.findViewById(R.id.totalNum)).getText().toString());
        assertNotNull(text(activity.findViewById(R.id.topListView), "Pinned rules"));
        View first = (View) text(list, "First thread").getParent();
        // typeid 1 maps to "Guide", shown wrapped in hashes.
        assertEquals("#Guide#", ((TextView) first.findViewById(R.id.category)).getText().toString());
        // The &nbsp; entity in lastpost shows as a real U+00A0 character, not as the literal
        // entity.
        assertEquals("yesterday\u00a010:00", ((TextView) ((View) text(list, "Second thread").getParent()).findViewById(R.id.time)).getText().toString());

        activity.findViewById(R.id.cb_head_collect).performClick();
        // Clicking the header's follow box must also select the other follow control, and the fid
        // must then be in the cache.
        await(() -> activity.findViewById(R.id.cb_collect).isSelected());
        assertTrue(BbsColumnCache.containsFid("101"));

        first.performClick();
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumThreadDetailActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("11", ((ForumThreadEntity) thread.getSerializableExtra("thread")).getTid());
        assertEquals("101", thread.getStringExtra("forum_fid"));
        // The opened thread gets the board's fid and a false "src" flag; the default of true given
        // to getBooleanExtra makes a missing extra fail this check.
        assertFalse(thread.getBooleanExtra("src", true));

        activity.findViewById(R.id.editArea).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPostActivity_.class.getName(), post.getComponent().getClassName());
        assertEquals("101", post.getStringExtra("forum_fid"));
    }

    @Test
    public void boardDrawerSwitchesToASubForumAndOpensTheSearch() throws Exception {
        activity.findViewById(R.id.moreBtn).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("RIGHTFRAGMENT") != null);
        final DialogFragment drawer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RIGHTFRAGMENT");
        ListView boards = (ListView) drawer.getDialog().findViewById(R.id.boardList);
        // Of the drawer's four rows, the clicks below use row 0 to open search, row 2 for "Sub A1"
        // and row 3 for the entry with an empty fid; "Board A" is listed as well.
        assertEquals(4, boards.getCount());
        assertNotNull(text(boards, "Board A"));

        boards.performItemClick(boards.getChildAt(3), 3, 0);
        // The entry with no fid must not switch boards, and the drawer stays added.
        assertTrue(drawer.isAdded());
        boards.performItemClick(boards.getChildAt(2), 2, 0);
        // Choosing row 2 reloads the screen for fid 201: the header shows its name, and both its
        // list and its banner are requested.
        await(() -> text(activity.findViewById(R.id.forum_detail_header), "Sub A1") != null);
        assertNotNull(server.request("fid=201&page=1"));
        assertNotNull(server.request("fid_img/201"));

        activity.findViewById(R.id.moreBtn).performClick();
        await(() -> drawer.getDialog() != null && drawer.getDialog().isShowing());
        // The list is fetched again from the dialog now showing instead of reusing the earlier
        // reference.
        boards = (ListView) drawer.getDialog().findViewById(R.id.boardList);
        boards.performItemClick(boards.getChildAt(0), 0, 0);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchBbsActivity_.class.getName(), search.getComponent().getClassName());
        // Search receives fid 201, so the switch replaced the screen's current fid and not only
        // its content.
        assertEquals("201", search.getStringExtra("forum_fid"));
    }
}
