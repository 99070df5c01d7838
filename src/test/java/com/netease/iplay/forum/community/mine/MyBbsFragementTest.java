/*
 * Drives the "mine" community page, starting with no followed boards. It checks the suggestion
 * list and its order, opens a board, and follows a board so the hint changes and BbsColumnCache
 * records the fid. After the attention-change event is posted on EventBus, the list keeps only
 * followed boards. The browse-record button is checked last.
 */
package com.netease.iplay.forum.community.mine;

import static com.netease.iplay.StandIn.await;
import static com.netease.iplay.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.IndexTabActivity_;
import com.netease.iplay.R;
import com.netease.iplay.cache.BbsColumnCache;
import com.netease.iplay.StandIn;
import com.netease.iplay.forum.community.mainPage.CommunityFragmentTest;
import com.netease.iplay.forum.community.map.BbsColumnEntity;
import com.netease.iplay.forum.detail.ForumDetailActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MyBbsFragementTest {
    private StandIn server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void myForumsSuggestsForumsToFollowThenListsTheFollowedOnes() throws Exception {
        // Emptying the followed-board cache makes the page start in its nothing-followed state.
        BbsColumnCache.saveColumns(new ArrayList<BbsColumnEntity>());
        server = new StandIn();
        // B's weight of 5 is higher than A's 3, which sets the expected order of suggestions.
        server.answer("list/center", "{'code':0,'info':[{'type':{'id':1,'typeName':'Hot'},'detailList':["
                + "{'fid':101,'modelName':'Board A','modelDesc':'about A','weight':3,'recommendList':1},"
                + "{'fid':102,'modelName':'Board B','modelDesc':'about B','weight':5}]},"
                + "{'type':{'id':2,'typeName':'Other'},'detailList':[{'fid':104,'modelName':'Board D','weight':1}]}]}");
        IndexTabActivity_ activity = Robolectric.buildActivity(IndexTabActivity_.class, new Intent()).setup().get();
        activity.findViewById(R.id.forumRadio).performClick();
        final View community = CommunityFragmentTest.community(activity).getView();
        ((TabLayout) community.findViewById(R.id.tabLayout)).getTabAt(1).select();
        await(() -> text(community, "Board D") != null);
        final View list = community.findViewById(R.id.crv_bbs);

        final TextView hint = (TextView) community.findViewById(R.id.collect_hint);
        // With nothing followed, the hint reads no_bbs_collected.
        assertEquals(activity.getString(R.string.no_bbs_collected), hint.getText().toString());
        // Two parent steps lead from the title text to the board's row.
        View boardB = (View) text(list, "Board B").getParent().getParent();
        // The higher-weight board is laid out above the lower-weight one, so B's top is above A's.
        assertTrue(boardB.getTop() < ((View) text(list, "Board A").getParent().getParent()).getTop());
        boardB.performClick();
        Intent forum = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals("102", forum.getStringExtra("forum_fid"));

        // Ticking the collect box follows Board B, which changes the hint and saves fid "102" in
        // the cache.
        boardB.findViewById(R.id.cb_collect).performClick();
        final String followed = activity.getString(R.string.pull_to_refresh_bbs_collect);
        await(() -> followed.equals(hint.getText().toString()));
        assertTrue(BbsColumnCache.containsFid("102"));
        // This event makes the list reload from the followed boards only, so Board A drops out and
        // Board B stays.
        EventBus.getDefault().post("com.netease.iplay.EVENT_ATTENTION_BBS_CHANGE");
        await(() -> text(list, "Board A") == null);
        assertNotNull(text(list, "Board B"));

        // The record button opens MyBrowseRecordActivity.
        community.findViewById(R.id.record).performClick();
        assertEquals(MyBrowseRecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
