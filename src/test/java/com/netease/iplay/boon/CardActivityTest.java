/*
 * Tests the card box reached from Me's my-card row while logged in: its tab layout holds a
 * my-cards page and a welfare page, each loading its own card list. The tab helper finds a page's
 * list through the fragment manager, returning null until that fragment has a view, so it is used
 * only inside await conditions. A last check builds the box with is_boon set and expects the pager
 * to start on the welfare page.
 */
package com.netease.iplay.boon;

import static com.netease.iplay.StandIn.await;
import static com.netease.iplay.boon.BoonJobsTest.mine;
import static com.netease.iplay.boon.BoonJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.netease.iplay.IndexTabActivity_;
import com.netease.iplay.LoginServer;
import com.netease.iplay.R;
import com.netease.iplay.fragment.MyCardFragment;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h1200dp")
public class CardActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Logged in before each test, so the card lists are requested for the logged-in user.
     */
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        server.logIn();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** From Me's my-card row (logged in), the box's tabs list my cards and my welfare; opened for welfare it starts on that tab. */
    @Test
    public void cardBoxTabs() throws Exception {
        // The two list queries differ only in is_welfare: 0 feeds the my-cards page and 1 feeds
        // the welfare page.
        server.answer("user/card/list?page=1&is_welfare=0", "{\"code\":0,\"info\":[" + mine(51, "Starter pack", "CODE-1", "", 1) + "," + mine(52, "Elite pack", "CODE-2", "", 1) + "]}");
        server.answer("user/card/list?page=1&is_welfare=1", "{\"code\":0,\"info\":[" + mine(53, "Game key", "VK-3", "虚拟", 1) + "]}");
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class, new Intent(app, IndexTabActivity_.class)).setup().get();
        index.findViewById(R.id.meRadio).performClick();
        index.findViewById(R.id.myCardBtn).performClick();
        CardActivity_ box = Robolectric.buildActivity(CardActivity_.class, shadowOf(index).getNextStartedActivity()).setup().get();
        TabLayout tabs = (TabLayout) box.findViewById(R.id.tabLayout);
        // The second tab's title is compared against a literal string, not a resource.
        assertEquals("积分福利", tabs.getTabAt(1).getText());
        // The my-cards fragment may not exist or have a view yet, so the helper can return null
        // until it does.
        await(() -> tab(box, MyCardFragment.class) != null && tab(box, MyCardFragment.class).getChildCount() > 2);
        // The game name "G" and the card name are joined with a space in row 1.
        assertEquals("G Elite pack", text(tab(box, MyCardFragment.class).getChildAt(1), R.id.gameName));
        // Selecting the second tab brings up the welfare page, which loads the is_welfare=1 list.
        tabs.getTabAt(1).select();
        await(() -> tab(box, MyBoonFragment.class) != null && tab(box, MyBoonFragment.class).getChildCount() > 1);
        assertEquals("VK-3", text(tab(box, MyBoonFragment.class).getChildAt(0), R.id.cardNum));

        // With is_boon true, the box opens on pager item 1, the welfare page.
        CardActivity_ welfare = Robolectric.buildActivity(CardActivity_.class, new Intent(app, CardActivity_.class).putExtra("is_boon", true)).setup().get();
        await(() -> ((ViewPager) welfare.findViewById(R.id.pager)).getCurrentItem() == 1);
    }

    private static ListView tab(FragmentActivity box, Class<?> page) {
        // Returns the first attached fragment of the requested class that already has a view.
        for (Fragment tab : box.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(tab) && tab.getView() != null) {
                return (ListView) ((PullToRefreshBase<?>) tab.getView().findViewById(R.id.myPullToRefreshListView)).getRefreshableView();
            }
        }
        return null;
    }
}
