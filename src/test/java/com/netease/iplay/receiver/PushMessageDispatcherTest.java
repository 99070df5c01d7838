/*
 * Checks what tapping a MiPush notification opens. tap URL-encodes the content, broadcasts it to
 * the SDK's PushMessageReceiver as a notification payload, idles the main looper, and returns the
 * next activity the application started, or null. A thread push must start
 * ForumThreadDetailActivity in a new task. Pushes for a logged-out user or without a target id
 * start nothing.
 */
package com.netease.iplay.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushMessageDispatcherTest {

    /** A tapped MiPush notification, its content URL-encoded as the service hands it on. */
    static Intent tap(String content) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, PushMessageReceiver.class).putExtra("type", "notification")
                .putExtra("payload", URLEncoder.encode(content, "utf-8")));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aTappedThreadPushOpensTheThread() throws Exception {
        // Subtype 4 with tid 777 becomes a ForumThreadEntity extra named thread.
        Intent open = tap("{\"type\":2,\"subtype\":4,\"tid\":\"777\",\"title\":\"Reply\"}");
        assertEquals(ForumThreadDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("777", ((ForumThreadEntity) open.getSerializableExtra("thread")).getTid());
        // The start comes from the application context rather than an activity, so
        // FLAG_ACTIVITY_NEW_TASK must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void opensNothingForALoggedOutUserOrWithoutTheTargetId() throws Exception {
        // Each tap reads the next started activity right away, so any intent one of these pushes
        // started would show up as a non-null result.
        assertNull(tap("{\"type\":1,\"subtype\":1}"));
        assertNull(tap("{\"type\":5}"));
        assertNull(tap("{\"type\":2,\"subtype\":1,\"id\":\"\"}"));
    }
}
