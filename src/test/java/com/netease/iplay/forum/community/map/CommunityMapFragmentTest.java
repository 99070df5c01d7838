/*
 * Drives the community map page with a scripted board list that has two types. It checks which
 * boards show before and after "expand more", how a large post count is shown, and that tapping a
 * board opens ForumDetailActivity with its fid. Positions on screen also confirm that the hidden
 * refresh header takes no space above the online count.
 */
package com.netease.iplay.forum.community.map;

import static com.netease.iplay.StandIn.await;
import static com.netease.iplay.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.netease.iplay.IndexTabActivity_;
import com.netease.iplay.R;
import com.netease.iplay.StandIn;
import com.netease.iplay.forum.community.mainPage.CommunityFragmentTest;
import com.netease.iplay.forum.detail.ForumDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityMapFragmentTest {
    private StandIn server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void mapGroupsForumsUnderTypesExpandsTheRestAndOpensAForum() throws Exception {
        server = new StandIn();
        server.answer("module=onlineusernum", "{'variables':{'onlineusernum':'4321'}}");
        // Only boards flagged recommendList show at first, so A and D are visible and B waits for
        // expansion. C has weight 0 and stays hidden even after expanding.
        server.answer("list/center", "{'code':0,'info':[{'type':{'id':1,'typeName':'Hot'},'detailList':["
                        + "{'fid':101,'modelName':'Board A','modelDesc':'about A','todayPosts':1234,'weight':3,'recommendList':1,'discuzModelTypeId':1},"
                        + "{'fid':102,'modelName':'Board B','todayPosts':5,'weight':2},"
                        + "{'fid':103,'modelName':'Closed C','weight':0}]},"
                        + "{'type':{'id':2,'typeName':'Other'},'detailList':[{'fid':104,'modelName':'Board D','weight':1,'recommendList':1}]}]}");
        IndexTabActivity_ activity = Robolectric.buildActivity(IndexTabActivity_.class, new Intent()).setup().get();
        activity.findViewById(R.id.forumRadio).performClick();
        final View community = CommunityFragmentTest.community(activity).getView();
        ((TabLayout) community.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Board D, from the second type, appearing marks the whole list as bound.
        await(() -> text(community, "Board D") != null);
        final View map = community.findViewById(R.id.mapRecyclerView);

        String online = activity.getString(R.string.nPerson, 4321);
        await(() -> text(map, online) != null);
        // Screen y of the online count is compared with the list's top, so a header that pushed
        // the count above the list would fail the check.
        int[] at = new int[2], top = new int[2];
        text(map, online).getLocationOnScreen(at);
        map.getLocationOnScreen(top);
        assertTrue("the hidden refresh header takes no room", at[1] >= top[1]);
        assertNotNull(text(map, "Hot"));
        assertNotNull(text(map, "Other"));
        // Three parent steps climb from the title text to the board's row.
        View boardA = (View) text(map, "Board A").getParent().getParent().getParent();
        // 1234 posts today exceed the cap, so the row shows "999".
        assertNotNull(text(boardA, "999"));
        assertNull(text(map, "Board B"));
        assertNull(text(map, "Closed C"));

        View expand = text(map, "展开更多");
        expand.performClick();
        await(() -> text(map, "Board B") != null);
        // After expanding, the zero-weight board is still left out.
        assertNull(text(map, "Closed C"));
        ((View) text(map, "Board B").getParent().getParent().getParent()).performClick();
        Intent forum = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), forum.getComponent().getClassName());
        // The fid 102 reaches the forum screen as the string "102".
        assertEquals("102", forum.getStringExtra("forum_fid"));
    }
}
