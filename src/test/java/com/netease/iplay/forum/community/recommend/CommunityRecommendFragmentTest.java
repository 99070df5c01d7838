/*
 * Drives the community tab's recommend page against canned answers: the home activity is built,
 * the forum tab is clicked, and the test waits for the recommend reply to render in the view
 * pager. It then clicks a thread row, a board shortcut, a banner image and the fourth shortcut,
 * and checks the started intent or the pager's page each time. The second test replies without a
 * forum list and checks that a board shortcut then starts nothing. Each test creates its own
 * server, and tearDown stops it.
 */
package com.netease.iplay.forum.community.recommend;

import static com.netease.iplay.StandIn.await;
import static com.netease.iplay.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.IndexTabActivity_;
import com.netease.iplay.R;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.StandIn;
import com.netease.iplay.forum.community.mainPage.CommunityFragmentTest;
import com.netease.iplay.forum.detail.ForumDetailActivity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CommunityRecommendFragmentTest {
    private StandIn server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void recommendPageShowsBannerForumsAndThreadsAndOpensThem() throws Exception {
        server = new StandIn();
        // The reply holds two threads, two boards and two banner entries; the first banner entry
        // carries a tid and the second only a url, so the banner click below can be checked as a
        // thread open.
        server.answer("forum_recommend_detail/1/20", "{'code':0,'info':{"
                + "'threadList':[{'tid':'11','subject':'First thread','author':'ann','replies':'3','lastpost':'1500000000','fname':'Board A','views':'5000'},"
                + "{'tid':'12','subject':'Second thread','author':'bob','replies':'0','lastpost':'','fname':'Board B'}],"
                + "'forumList':[{'fid':'101','title':'Board A','description':'about A','discuzModelTypeId':'1'},{'fid':'102','title':'Board B'}],"
                + "'focusList':[{'img':'http://img.example/f1.png','tid':'13','title':'Focus one'},{'img':'http://img.example/f2.png','url':'http://web.example/p','title':'Focus two'}]}}");
        IndexTabActivity_ activity = Robolectric.buildActivity(IndexTabActivity_.class, new Intent()).setup().get();
        // The forum tab is selected first, and the pager is looked up through
        // CommunityFragmentTest's helper only afterwards.
        activity.findViewById(R.id.forumRadio).performClick();
        final ViewPager pages = (ViewPager) CommunityFragmentTest.community(activity).getView().findViewById(R.id.viewPager);
        // Waiting for the first subject text means the reply was parsed and bound before any row
        // or shortcut is checked.
        await(() -> text(pages, "First thread") != null);

        assertNotNull(server.request("GET http://content.example//news/discuz/forum_recommend_detail/1/20"));
        // Shortcuts 1 and 2 show the forum list's titles in order.
        assertNotNull(text(pages.findViewById(R.id.recommend1), "Board A"));
        assertNotNull(text(pages.findViewById(R.id.recommend2), "Board B"));
        ((View) text(pages, "First thread").getParent()).performClick();
        // Clicking the parent row of the subject text opens the thread detail with the whole
        // entity, checked by its tid 11.
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumThreadDetailActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("11", ((ForumThreadEntity) thread.getSerializableExtra("thread")).getTid());

        pages.findViewById(R.id.recommend2).performClick();
        Intent forum = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), forum.getComponent().getClassName());
        // The second shortcut opens its board by fid 102 under the "forum_fid" extra.
        assertEquals("102", forum.getStringExtra("forum_fid"));

        // The banner's first page holds the first focus entry, whose tid 13 is passed as the
        // thread to open.
        ViewGroup banner = (ViewGroup) pages.findViewById(R.id.recommendBanner);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("13", ((ForumThreadEntity) shadowOf(activity).getNextStartedActivity().getSerializableExtra("thread")).getTid());

        pages.findViewById(R.id.recommend4).performClick();
        // The fourth shortcut starts no activity; it moves the pager to page index 2.
        assertEquals(2, pages.getCurrentItem());
    }

    @Test
    public void aForumShortcutWithoutAForumListOpensNothing() throws Exception {
        server = new StandIn();
        // Only a thread list is given, so the board shortcuts have no board behind them.
        server.answer("forum_recommend_detail/1/20", "{'code':0,'info':{'threadList':[{'tid':'11','subject':'First thread','author':'ann','replies':'3','lastpost':'1500000000'}]}}");
        IndexTabActivity_ activity = Robolectric.buildActivity(IndexTabActivity_.class, new Intent()).setup().get();
        activity.findViewById(R.id.forumRadio).performClick();
        final ViewPager pages = (ViewPager) CommunityFragmentTest.community(activity).getView().findViewById(R.id.viewPager);
        // The wait also requires a click listener on the first shortcut, so the click below
        // reaches the shortcut's handling instead of an unbound view.
        await(() -> text(pages, "First thread") != null && pages.findViewById(R.id.recommend1).hasOnClickListeners());
        // peek leaves the started-activity queue untouched, so getting the same object before and
        // after the click shows nothing new was started, even if earlier intents are queued.
        Intent before = shadowOf(activity).peekNextStartedActivity();
        pages.findViewById(R.id.recommend1).performClick();
        assertSame(before, shadowOf(activity).peekNextStartedActivity());
    }
}
