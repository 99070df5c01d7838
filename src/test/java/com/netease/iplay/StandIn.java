package com.netease.iplay;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.api.ApiClient;
import com.netease.iplay.bbs.api.BbsApi;
import com.netease.iplay.cache.ThreadReadCache;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.retrofit.HttpUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import de.greenrobot.event.EventBus;

import okhttp3.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's http servers in the tests, not a test: a MockWebServer behind the proxy setting that
 * gives the first answer, in the order they were put, whose part the request holds (its host, line
 * or body), 404 otherwise, and logs every request as its host, line and body. Answers take a while,
 * as on a phone: screens are built before their data comes.
 */
public class StandIn extends okhttp3.mockwebserver.Dispatcher {
    final Map<String, MockResponse> answers = new LinkedHashMap<>();
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();

    public StandIn() throws Exception {
        reset();
        server.setDispatcher(this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    /** Drops the app's static state that outlives a test. */
    public static void reset() throws Exception {
        // the app's one client would otherwise go on using an earlier stand-in and its answers
        HttpUtils.getClient().connectionPool().evictAll();
        HttpUtils.getClient().cache().evictAll();
        // the event bus's main-thread poster may still wait for a message an earlier looper dropped
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // and the local broadcasts would still reach the receivers of earlier tests' screens
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(BbsApi.class, "instance", null);
        ApiClient.formHash = "";
        ReflectionHelpers.setStaticField(ThreadReadCache.class, "threads", new ArrayList<ForumThreadEntity>());
        // a click a former test left unanswered would hold back the views' debounced clicks
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** The answer to requests that hold part; single quotes in body stand for double ones. */
    public synchronized MockResponse answer(String part, String body) {
        MockResponse response = new MockResponse().setBody(body.replace('\'', '"')).setBodyDelay(500, TimeUnit.MILLISECONDS);
        answers.put(part, response);
        return response;
    }

    /** The first logged request holding all the parts, or null. */
    public String request(String... parts) {
        for (String line : log) {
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

    /** How many logged requests hold part. */
    public long count(String part) {
        return log.stream().filter(line -> line.contains(part)).count();
    }

    /** Stops the server once the app's work has settled, so that none of it lands in a later test. */
    public void stop() throws Exception {
        settle();
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String line = request.getHeader("Host") + " " + request.getRequestLine() + " " + request.getBody().readUtf8();
        log.add(line);
        return answerFor(line);
    }

    /** The first answer put under a part of line, else a 404. */
    synchronized MockResponse answerFor(String line) {
        for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
            if (line.contains(answer.getKey())) {
                return answer.getValue();
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** Runs the main looper, its clock along, until done holds, for at most 60 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        boolean held = done.getAsBoolean();
        for (int i = 0; i < 600 && !held; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            held = done.getAsBoolean();
        }
        assertTrue(held);
    }

    /** Waits until the app has no request in flight, no background task and nothing due on the main looper. */
    public static void settle() throws InterruptedException {
        Dispatcher calls = HttpUtils.getClient().dispatcher();
        await(() -> idle(BackgroundExecutor.DEFAULT_EXECUTOR) && idle(AsyncTask.THREAD_POOL_EXECUTOR) && calls.runningCallsCount() == 0
                && ShadowLooper.shadowMainLooper().isIdle());
    }

    private static boolean idle(Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getTaskCount() == pool.getCompletedTaskCount();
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
