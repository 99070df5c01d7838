/*
 * Tests the favourites screen reached from the Me tab: articles and threads stored locally by
 * FavoriteStore for a guest, photo sets from the server for a logged-in user, and the sync that
 * runs on login. setUp makes the LoginServer and clears stored article and photo-set favourites.
 * open() starts the index with action "5", clicks the favourites button and builds the started
 * MyCollectActivity_. tab() finds pager pages by their FragmentPagerAdapter tag, and list()
 * accepts a plain ListView or a pull-to-refresh wrapper.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.entity.bbs.FavThreadEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.widget.pull_to_refresh.MyPullToRefreshListView;

import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/** Favourites from the Me tab, guest and logged in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CollectJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        FavoriteStore.clearNewsFavorites(app);
        FavoriteStore.clearImgSetFavorites(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A guest's favourite articles and threads in their tabs (a thread saved without id is left out); edit mode deletes an article. */
    @Test
    public void guestFavouritesTabs() throws Exception {
        for (String docid : new String[] { "D1", "D2", "D3" }) {
            FavoriteStore.addNewsFavorite(app, docid, "Article " + docid);
        }
        // The thread with an empty tid is stored too, yet the thread tab below counts only the two
        // with ids.
        for (String tid : new String[] { "71", "", "72" }) {
            ForumThreadEntity thread = new ForumThreadEntity();
            thread.setTid(tid);
            thread.setSubject("Thread " + tid);
            FavoriteStore.addThreadFavorite(app, FavThreadEntity.thread2FavThread(thread));
        }
        MyCollectActivity_ collect = open();
        assertEquals(3, collect.tabLayout.getTabCount());
        assertEquals("帖子", collect.tabLayout.getTabAt(2).getText().toString());
        ListView news = list(collect, 0);
        // The adapter count includes footer views, so they are subtracted to get the three
        // articles.
        assertEquals(3, news.getAdapter().getCount() - news.getFooterViewsCount());
        assertEquals(View.VISIBLE, collect.rightBtn.getVisibility());

        collect.rightBtn.performClick();
        assertEquals("完成", collect.rightBtn.getText().toString());
        assertEquals(View.GONE, collect.tabLayout.getVisibility());
        // Rows follow insertion order, so row 1 is D2; after its deletion row 1 is D3, as the
        // click below shows.
        news.getAdapter().getView(1, null, news).findViewById(R.id.del).performClick();
        assertEquals(2, FavoriteStore.getNewsFavorites(app).size());
        collect.rightBtn.performClick();
        assertEquals(View.VISIBLE, collect.tabLayout.getVisibility());
        news.performItemClick(null, 1, 1);
        assertEquals("D3", ((IndexNewsEntity) shadowOf(collect).getNextStartedActivity().getSerializableExtra("news")).getDocid());

        // Switching tabs needs the looper idled before the thread tab's list can be read.
        collect.pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ListView threads = list(collect, 2);
        assertEquals(2, threads.getAdapter().getCount() - threads.getFooterViewsCount());
        // Row 1 is tid 72 because the empty-tid thread is left out.
        threads.performItemClick(null, 1, 1);
        Intent open = shadowOf(collect).getNextStartedActivity();
        assertEquals(ForumThreadDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("72", ((ForumThreadEntity) open.getSerializableExtra("thread")).getTid());
    }

    /** A logged-in user's photo sets come from the server (after a failed answer, on retry); one is deleted there, another opens in the viewer. */
    @Test
    public void loggedInPhotoSets() throws Exception {
        server.logIn();
        MyCollectActivity_ collect = open();
        collect.pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        View error = tab(collect, 1).findViewById(R.id.loading_view_error);
        // No success reply is registered before this point, so the first list request leaves the
        // tab on its error view; the answers are added only afterwards.
        await(() -> server.request("collectionPictureSet/list") != null && error.isShown());
        server.answer("collectionPictureSet/list", "{\"code\":0,\"info\":[" + set("S1") + "," + set("S2") + "," + set("S3") + "]}");
        server.answer("collectionPictureSet/delete", "{\"code\":0}");
        error.performClick();
        ListView sets = list(collect, 1);
        await(() -> sets.getAdapter() != null && sets.getAdapter().getCount() == 3);
        collect.rightBtn.performClick();
        // In edit mode, deleting row 0 removes S1 from the adapter at once, and the delete request
        // for S1 is then awaited.
        sets.getAdapter().getView(0, null, sets).findViewById(R.id.del).performClick();
        assertEquals(2, sets.getAdapter().getCount());
        await(() -> server.request("collectionPictureSet/delete/S1") != null);
        sets.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(collect).getNextStartedActivity();
        assertEquals(NewsDetialBigPicActivity_.class.getName(), viewer.getComponent().getClassName());
        // With S1 gone, row 1 is S3, passed to the viewer as setid with a leading bar.
        assertEquals("|S3", viewer.getStringExtra("setid"));
    }

    /** Logging in with the app open keeps the server's photo sets and sends the guest's articles up. */
    @Test
    public void loginSyncsFavourites() throws Exception {
        FavoriteStore.addNewsFavorite(app, "D1", "Article D1");
        FavoriteStore.addImgSetFavorite(app, "L1", "d-L1", "Local set", "http://images.example/l1.jpg", 3);
        server.answer("collectionArticle/list", "{\"code\":0,\"info\":[]}");
        server.answer("collectionArticle/batchSave", "{\"code\":0}");
        server.answer("collectionPictureSet/list", "{\"code\":0,\"info\":[" + set("S1") + "," + set("S2") + "]}");
        // The index is set up before logging in so the sync runs while the app is open.
        Robolectric.buildActivity(IndexTabActivity_.class, new Intent(app, IndexTabActivity_.class)).setup();
        server.logIn();
        await(() -> server.request("collectionArticle/batchSave") != null && FavoriteStore.getImgSetFavorites(app).size() == 2);
        // The batch save body is URL-encoded, so it is decoded before looking for D1's docid.
        assertTrue(URLDecoder.decode(server.request("collectionArticle/batchSave"), "UTF-8").contains("\"docid\":\"D1\""));
        // The two server sets are kept, with S2 at index 1, while the stored count stays at two.
        assertEquals("S2", FavoriteStore.getImgSetFavorites(app).get(1).picSetId);
        // Logging in also leads to a push_config request.
        assertTrue(server.request("push_config") != null);
    }

    private static String set(String id) {
        return "{\"picSetId\":\"" + id + "\",\"docid\":\"d-" + id + "\",\"title\":\"Set " + id + "\",\"picNum\":4}";
    }

    private MyCollectActivity_ open() {
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class,
                new Intent(app, IndexTabActivity_.class).setAction("5")).setup().get();
        index.findViewById(R.id.collectBtn).performClick();
        MyCollectActivity_ collect = Robolectric.buildActivity(MyCollectActivity_.class, shadowOf(index).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return collect;
    }

    private static View tab(MyCollectActivity_ collect, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and position.
        return collect.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** The list of the tab at position. */
    private static ListView list(MyCollectActivity_ collect, int position) {
        View list = tab(collect, position).findViewById(R.id.listView);
        // Some tabs put a MyPullToRefreshListView under listView, which is unwrapped to its inner
        // ListView.
        return list instanceof ListView ? (ListView) list : ((MyPullToRefreshListView) list).getRefreshableView();
    }
}
