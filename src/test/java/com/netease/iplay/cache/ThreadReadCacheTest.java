/*
 * Checks that ThreadReadCache keeps each read thread once, with the most recently marked one
 * first, and that isRead finds a marked thread by its tid.
 */
package com.netease.iplay.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.iplay.StandIn;
import com.netease.iplay.entity.bbs.ForumThreadEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThreadReadCacheTest {

    @Test
    public void keepsTheThreadReadLastInFrontOnce() throws Exception {
        // The cache is reached through static calls and keeps entries between tests, so it is
        // cleared first.
        StandIn.reset(); // earlier tests' reads
        ThreadReadCache.markRead(thread("1"));
        ThreadReadCache.markRead(thread("2"));
        // Marking "1" again moves it to the front instead of adding a second entry, so the order
        // 1, 2, 1 loads as [1, 2].
        ThreadReadCache.markRead(thread("1"));

        List<ForumThreadEntity> records = ThreadReadCache.load();
        assertEquals(2, records.size());
        assertEquals("1", records.get(0).getTid());
        assertEquals("2", records.get(1).getTid());
        assertTrue(ThreadReadCache.isRead(thread("2")));
    }

    private static ForumThreadEntity thread(String tid) {
        ForumThreadEntity thread = new ForumThreadEntity();
        thread.setTid(tid);
        return thread;
    }
}
