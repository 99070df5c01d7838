/*
 * Checks the browse-history screen: two threads are marked read in the shared read cache, the
 * activity is built, and its rows, a row click and a footer click are checked against the started
 * intents and the cache. The read cache is static and outlives a single test, so it is cleared
 * before anything is marked.
 */
package com.netease.iplay.forum.community.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.StandIn;
import com.netease.iplay.cache.ThreadReadCache;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyBrowseRecordActivityTest {

    @Test
    public void browseRecordListsReadThreadsNewestFirstAndOpensOne() throws Exception {
        StandIn.reset(); // earlier tests' reads
        ThreadReadCache.markRead(thread("71", "Older read", "1500000000"));
        // Thread 72 is marked second and is expected in the first row below.
        ThreadReadCache.markRead(thread("72", "Newer read", "yesterday"));
        MyBrowseRecordActivity activity = Robolectric.buildActivity(MyBrowseRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBrowseRecordActivity.class)).setup().get();
        ListView list = ((CardPullToRefreshListView) activity.findViewById(R.id.myPullToRefreshListView)).getRefreshableView();
        // Idling the main looper lets posted adapter work run before the rows are read through
        // getChildAt.
        ShadowLooper.idleMainLooper();

        assertEquals("Newer read", ((TextView) list.getChildAt(0).findViewById(R.id.postName)).getText().toString());
        assertEquals("Older read", ((TextView) list.getChildAt(1).findViewById(R.id.postName)).getText().toString());
        // Row 1 holds "Older read", so the click must open the thread detail carrying tid 71.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumThreadDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("71", ((ForumThreadEntity) opened.getSerializableExtra("thread")).getTid());
        // Opening thread 71 marks it again, which puts it first in the cache's stored order.
        assertEquals("71", ThreadReadCache.load().get(0).getTid());

        // The last adapter position is the footer rather than a thread, so clicking it must start
        // no activity.
        int footer = list.getCount() - 1;
        list.performItemClick(list.getChildAt(footer), footer, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static ForumThreadEntity thread(String tid, String subject, String lastpost) {
        ForumThreadEntity thread = new ForumThreadEntity();
        thread.setTid(tid);
        thread.setSubject(subject);
        thread.setLastpost(lastpost);
        return thread;
    }
}
