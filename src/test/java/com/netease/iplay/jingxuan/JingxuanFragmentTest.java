/*
 * Opens the index activity, switches to the selected-topics tab, and reads the RecyclerView inside
 * that tab's pull-to-refresh view. With no followed topics the list uses JingxuanCategoryAdapter:
 * a banner row first, then the recommended topics. After a topic is followed and the list is
 * pulled, it switches to JingXuanAddAdapter, which shows update counts. setUp empties
 * JingxuanCollectStore so each test starts with no follows; the server is not logged in here.
 */
package com.netease.iplay.jingxuan;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.GameColumnActivity_;
import com.netease.iplay.IndexTabActivity_;
import com.netease.iplay.R;
import com.netease.iplay.StandIn;
import com.netease.iplay.artilce.ArticleListActivity;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JingxuanFragmentTest {
    private StandIn server;
    private IndexTabActivity_ index;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new StandIn();
        // Every stored follow is removed, so the first screen shows the hint for no followed
        // topic.
        for (JingXuanEntity followed : JingxuanCollectStore.getCollects()) {
            JingxuanCollectStore.removeCollect(followed);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Banners and recommended topics; one followed inline shows, after a pull, with its update count and opens its articles. */
    @Test
    public void followRecommendedTopicAndOpenIt() throws Exception {
        // Two banners and three topics, one of them with an empty name. The update answer for J1a
        // also lists J1x, which is not followed.
        server.answer("config_focus_img", "{\"code\":0,\"info\":[{\"docid\":\"D1\",\"title\":\"Banner one\"},{\"docid\":\"D2\",\"title\":\"Banner two\"}]}");
        server.answer("topicOrderSource/list", "{\"code\":0,\"info\":[{\"topicId\":\"J1a\",\"topicName\":\"Raids\",\"sourceType\":0},"
                + "{\"topicId\":\"J1b\",\"topicName\":\"Patch notes\",\"sourceType\":1},{\"topicId\":\"J1c\",\"topicName\":\"\",\"sourceType\":0}]}");
        server.answer("articleUpdate/J1a", "{\"code\":0,\"info\":[{\"tid\":\"J1a\",\"updateNum\":12},{\"tid\":\"J1x\",\"updateNum\":3}]}");
        openTab();
        // The adapter's data has one entry more than the topics kept: 4 here for three topics.
        // Item 0 is the first topic, J1a.
        await(() -> list.getAdapter() instanceof JingxuanCategoryAdapter && ((JingxuanCategoryAdapter) list.getAdapter()).getData().size() == 4
                && "J1a".equals(((JingXuanEntity) ((JingxuanCategoryAdapter) list.getAdapter()).getItem(0)).getTopicId()));
        assertEquals("Banner one", text(list.getChildAt(0).findViewById(R.id.text)));
        assertEquals("Raids", text(list.getChildAt(1).findViewById(R.id.title)));
        assertEquals(index.getString(R.string.no_topic_collected), text(list.getChildAt(0).findViewById(R.id.noTopicHint)));

        // Row 1 is Raids; following it puts one entry in the store and changes the hint to invite
        // a pull.
        list.getChildAt(1).findViewById(R.id.collectBtn).performClick();
        await(() -> JingxuanCollectStore.getCollects().size() == 1);
        assertEquals(index.getString(R.string.pull_to_refresh_collect), text(list.getChildAt(0).findViewById(R.id.noTopicHint)));

        ((PullToRefreshBase<?>) index.findViewById(R.id.refreshView)).doPullRefreshing(false, 0);
        // The update count of 12 for J1a is shown as "12+".
        await(() -> list.getAdapter() instanceof JingXuanAddAdapter && list.getChildCount() > 1
                && "12+".equals(text(list.getChildAt(1).findViewById(R.id.updateNum))));
        assertEquals("Raids", text(list.getChildAt(1).findViewById(R.id.title)));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.noTopicHint).getVisibility());

        // Row 1 opens the followed topic's articles and passes the entity itself; row 2 opens a
        // game column.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("J1a", ((JingXuanEntity) next.getSerializableExtra("JingXuanEntity")).getTopicId());
        list.getChildAt(2).performClick();
        assertEquals(GameColumnActivity_.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    /** Recommended: 3 forum and 2 news topics at most, other sources skipped; a failed banner answer leaves the list. */
    @Test
    public void recommendsThreeForumAndTwoNewsTopics() throws Exception {
        // A code of 1 makes the banner answer a failure, while the topics still load.
        server.answer("config_focus_img", "{\"code\":1}");
        // Sources in order: f1 0, n1 1, x1 2, f2 0, n2 1, n3 1, f3 0, f4 0. Kept: f1 n1 f2 n2 f3.
        // x1 has source 2, n3 would be a third news topic, and f4 a fourth forum topic.
        server.answer("topicOrderSource/list", "{\"code\":0,\"info\":[" + topic("f1", 0) + "," + topic("n1", 1) + "," + topic("x1", 2) + ","
                + topic("f2", 0) + "," + topic("n2", 1) + "," + topic("n3", 1) + "," + topic("f3", 0) + "," + topic("f4", 0) + "]}");
        openTab();
        // Data size 6 means five topics kept plus the one extra entry also seen in the first test.
        await(() -> list.getAdapter() instanceof JingxuanCategoryAdapter && ((JingxuanCategoryAdapter) list.getAdapter()).getData().size() == 6
                && "f1".equals(((JingXuanEntity) ((JingxuanCategoryAdapter) list.getAdapter()).getItem(0)).getTopicId()));
        JingxuanCategoryAdapter adapter = (JingxuanCategoryAdapter) list.getAdapter();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            ids.append(((JingXuanEntity) adapter.getItem(i)).getTopicId()).append(' ');
        }
        assertEquals("f1 n1 f2 n2 f3 ", ids.toString());
        // The failed banner answer leaves the banner container with no children, and the request
        // itself was still sent.
        assertEquals(0, ((android.view.ViewGroup) list.getChildAt(0).findViewById(R.id.bigImgContainer)).getChildCount());
        assertNotNull(server.request("config_focus_img"));
    }

    private void openTab() throws Exception {
        index = Robolectric.buildActivity(IndexTabActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexTabActivity_.class)).setup().get();
        // The tab's fragment is added only after its radio button is clicked.
        index.findViewById(R.id.jingxuanRadio).performClick();
        await(() -> view() != null);
        list = (RecyclerView) ((PullToRefreshBase<?>) view().findViewById(R.id.refreshView)).getRefreshableView();
        assertTrue(list.isShown());
    }

    /**
     * Returns null until a JingxuanFragment is among the activity's fragments, which is what
     * openTab waits on.
     */
    private View view() {
        for (Fragment fragment : index.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JingxuanFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * For example, topic("f1", 0) gives {"topicId":"f1","topicName":"T f1","sourceType":0}.
     */
    private static String topic(String id, int source) {
        return "{\"topicId\":\"" + id + "\",\"topicName\":\"T " + id + "\",\"sourceType\":" + source + "}";
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
