/*
 * Checks how MessageReceiver turns push broadcasts into system notifications. localHour shifts the
 * default time zone so that the local hour reads as chosen. push wraps a body in the payload JSON
 * and broadcasts it to the receiver, and notifications reads what the NotificationManager shadow
 * has posted. The default zone is saved in a field and restored after each test, because localHour
 * changes it for the whole JVM.
 */
package com.netease.iplay.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.iplay.news.NewsDetailActivity_;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Puts the local clock at the given hour, the hour the quiet-hours rule reads. */
    public static void localHour(int hour) {
        // Works out the whole-hour offset from UTC that makes the local hour equal hour, kept in
        // -12..11. For example, at 15:00 UTC, hour 12 gives (12 - 15 + 36) % 24 - 12 = -3, so the
        // zone is GMT-03:00. The +36 keeps the operand positive before the modulo.
        int off = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off)));
    }

    /** Delivers an NPNS push: a notification's body comes as a JSON string, a message's as an object. */
    public static void push(String type, String body) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject json = new JSONObject(body);
        // A message's body goes in as a nested object, a notification's as JSON text.
        String payload = new JSONObject().put("body", type.equals("message") ? json : json.toString()).toString();
        app.sendBroadcast(new Intent(app, MessageReceiver.class).putExtra("type", type).putExtra("payload", payload));
        // Idling runs the broadcast and whatever the receiver posts, so callers can check
        // notifications right after push returns.
        ShadowLooper.idleMainLooper();
    }

    static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewsPushInTheForegroundPostsANotificationThatOpensTheArticle() throws Exception {
        localHour(12);
        // A started activity puts the app in the foreground for this push.
        Robolectric.buildActivity(Activity.class).setup();
        push("notification", "{'content':{'type':2,'subtype':2,'id':'DOC42','title':'New season','text':'Out today'}}");
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("New season", shadowOf(posted.get(0)).getContentTitle());
        // The notification's PendingIntent holds an intent for NewsDetailActivity_ with the push
        // id as DOC_ID.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals("DOC42", open.getStringExtra("DOC_ID"));

        // a message whose body comes as a JSON string is posted as well
        Application app = RuntimeEnvironment.getApplication();
        String body = new JSONObject("{'content':{'type':2,'subtype':2,'id':'DOC43','title':'Patch notes'}}").toString();
        // Here a message's body is a JSON string rather than an object, and it still yields a
        // second notification.
        app.sendBroadcast(new Intent(app, MessageReceiver.class).putExtra("type", "message").putExtra("payload", new JSONObject().put("body", body).toString()));
        ShadowLooper.idleMainLooper();
        assertEquals(2, notifications().size());
    }

    @Test
    public void postsNothingInQuietHoursWhenLoggedOutOrWithoutTheTargetId() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        // At hour 23, the DOC42 push falls in quiet hours. At noon, an empty id and the pushes of
        // types 1, 3 and 5 post nothing either.
        localHour(23);
        push("message", "{'content':{'type':2,'subtype':2,'id':'DOC42'}}");
        localHour(12);
        push("message", "{'content':{'type':2,'subtype':2,'id':''}}");
        push("message", "{'content':{'type':1,'subtype':1}}");
        push("message", "{'content':{'type':3},'extra':{'tid':'9'}}");
        push("message", "{'content':{'type':5}}");
        assertTrue(notifications().isEmpty());
        // Subtype 3 with a url and no id does post. This shows the receiver still posts after the
        // dropped pushes above.
        push("message", "{'content':{'type':2,'subtype':3,'url':'http://news.example/x'}}");
        assertEquals(1, notifications().size());
    }
}
