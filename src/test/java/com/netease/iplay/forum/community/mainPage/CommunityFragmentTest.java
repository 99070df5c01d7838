package com.netease.iplay.forum.community.mainPage;

import static com.netease.iplay.StandIn.await;
import static com.netease.iplay.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.support.v4.view.ViewPager;

import com.netease.iplay.IndexTabActivity_;
import com.netease.iplay.R;
import com.netease.iplay.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {
    /**
     * The server is created inside the test and stopped in tearDown.
     */
    private StandIn server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void communityTabHostsRecommendMineAndMapPages() throws Exception {
        server = new StandIn();
        // An online count of 12 is what the map page shows through R.string.nPerson.
        server.answer("module=onlineusernum", "{'variables':{'onlineusernum':'12'}}");
        server.answer("list/center", "{'code':0,'info':[{'type':{'id':1,'typeName':'Hot'},'detailList':[]}]}");
        IndexTabActivity_ activity = Robolectric.buildActivity(IndexTabActivity_.class, new Intent()).setup().get();

        // The forum radio button moves the main pager to index 2, where the community fragment
        // lives.
        activity.findViewById(R.id.forumRadio).performClick();
        View community = community(activity).getView();
        final TabLayout tabs = (TabLayout) community.findViewById(R.id.tabLayout);
        final ViewPager pages = (ViewPager) community.findViewById(R.id.viewPager);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.indexTabViewPager)).getCurrentItem());
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.community_recommend), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.community_mine), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.community_map), tabs.getTabAt(2).getText());

        tabs.getTabAt(2).select();
        // StandIn.text returns the view under pages that shows the given text, or null when there
        // is none, so the map page is polled until "12" is formatted into it.
        await(() -> text(pages, activity.getString(R.string.nPerson, 12)) != null);
        assertEquals(2, pages.getCurrentItem());
        assertNotNull(text(pages, activity.getString(R.string.nPerson, 12)));
    }

    /** The community tab's fragment, as the main pager holds it. */
    public static CommunityFragment community(FragmentActivity activity) {
        // Returns the first CommunityFragment the manager holds, or null if the community tab has
        // not added one yet, in which case callers fail on getView.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommunityFragment) {
                return (CommunityFragment) fragment;
            }
        }
        return null;
    }
}
