package com.netease.iplay.forum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.retrofit.HttpUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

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

    public ForumServer start() throws IOException {
        server.setDispatcher(this);
        server.start();
        System.out.println("PID " + ProcessHandle.current().pid() + " " + server.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        // The app's client is built once; connections to an earlier test's server are dropped.
        HttpUtils.getClient().connectionPool().evictAll();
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
                return new MockResponse().setBody(answer.getValue());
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

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    public static void dump(View v, String ind) {
        String s = ind + v.getClass().getSimpleName() + (v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "") + (v.getVisibility()!=0?" vis="+v.getVisibility():"") + " shown=" + v.isShown() + " top=" + v.getTop();
        if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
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
