package com.netease.iplay.forum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.retrofit.HttpUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowLooper;

/**
 * The forum's servers in the tests, reached through the JVM's http proxy setting: a request whose
 * line or body holds a key gets that key's answer (single quotes stand for double ones), any other
 * a 404. Each request is kept as its line and body.
 */
public class ForumServer extends Dispatcher {
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, String> answers = new LinkedHashMap<String, String>();
    private final MockWebServer server = new MockWebServer();

    public ForumServer answer(String key, String json) {
        answers.put(key, json.replace('\'', '"'));
        return this;
    }

    public ForumServer start() throws Exception {
        server.setDispatcher(this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        // The app's client is built once: connections to and answers of an earlier test's server
        // are dropped.
        HttpUtils.getClient().connectionPool().evictAll();
        HttpUtils.getClient().cache().evictAll();
        // So is the event bus, whose main-thread poster may still wait for a message that an
        // earlier test's looper dropped: a fresh one is made on first use.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String line = request.getRequestLine() + " " + request.getBody().readUtf8();
        requests.add(line);
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            if (line.contains(answer.getKey())) {
                // Answers take a while, as on a phone: screens are built before their data comes.
                return new MockResponse().setBody(answer.getValue()).setBodyDelay(500, TimeUnit.MILLISECONDS);
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The first request holding all the parts, or null. */
    public String asked(String... parts) {
        for (String line : requests) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return line;
            }
        }
        return null;
    }

    /** Runs the main looper, its clock going on, until the condition holds, for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The shown TextView under root whose text is text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
