/*
 * Checks the game column screen against a StandIn server. The topic list answer is split into a
 * forum tab and a news tab. Following a topic raises its follower count, stores it in
 * JingxuanCollectStore and broadcasts a category change. Tapping the topic's row then opens
 * ArticleListActivity for that topic. A fresh StandIn is created before each test and stopped
 * after it.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.artilce.ArticleListActivity;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.jingxuan.JingxuanCollectStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameColumnActivityTest {
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = new StandIn();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** All topics, forum and news in two tabs; following one counts the follower and tells the curated tab; a topic opens its articles. */
    @Test
    public void followTopicAndOpenIt() throws Exception {
        // There are four topics. J2a and J2c have sourceType 0, J2b has 1, and J2d has 2. Only
        // Raids (followUserCount 4) and Guilds end up in the forum tab, so that tab holds the
        // sourceType 0 entries in answer order.
        server.answer("topicOrderSource/list", "{\"code\":0,\"info\":[{\"topicId\":\"J2a\",\"topicName\":\"Raids\",\"sourceType\":0,\"followUserCount\":4},"
                + "{\"topicId\":\"J2b\",\"topicName\":\"Patch notes\",\"sourceType\":1},{\"topicId\":\"J2c\",\"topicName\":\"Guilds\",\"sourceType\":0},"
                + "{\"topicId\":\"J2d\",\"topicName\":\"Other\",\"sourceType\":2}]}");
        GameColumnActivity_ screen = Robolectric.buildActivity(GameColumnActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), GameColumnActivity_.class)).setup().get();
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabLayout);
        // The tabs are built only after the list answer arrives, so the test polls for both before
        // reading their titles.
        await(() -> tabs.getTabCount() == 2);
        assertEquals(screen.getString(R.string.Bbs), tabs.getTabAt(0).getText());
        assertEquals(screen.getString(R.string.News), tabs.getTabAt(1).getText());
        // The forum list is taken as the pager's first child, so the first page must be a
        // RecyclerView.
        RecyclerView forum = (RecyclerView) ((android.view.ViewGroup) screen.findViewById(R.id.pager)).getChildAt(0);
        // The wait needs both rows and the second row's title bound to Guilds, so the rows read
        // below are already filled.
        await(() -> forum.getChildCount() == 2 && "Guilds".equals(((TextView) forum.getChildAt(1).findViewById(R.id.title)).getText().toString()));
        View row = forum.getChildAt(0);
        assertEquals("Raids", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.findViewById(R.id.collectBtn).performClick();
        // Following Raids raises its count from 4 to 5. The check only looks at the start of the
        // text, so the label may carry more than the number.
        await(() -> ((TextView) row.findViewById(R.id.focusNum)).getText().toString().startsWith("5"));
        assertEquals(screen.getString(R.string.collect_button_collected), ((TextView) row.findViewById(R.id.collectBtn)).getText().toString());
        // Index 0 relies on the collect store holding nothing before this follow, so the first
        // collected entry is Raids.
        JingXuanEntity raids = JingxuanCollectStore.getCollects().get(0);
        assertEquals("J2a", raids.getTopicId());
        // Index 0 means the category change is the first broadcast sent in this test.
        assertEquals("com.netease.iplay.EVENT_CATE_CHANGE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        row.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
        // The extra must equal the entity kept in the store, so the article list gets the same
        // topic that was followed.
        assertTrue(raids.equals(next.getSerializableExtra("JingXuanEntity")));
    }
}
