package com.netease.iplay;

import static org.junit.Assert.assertTrue;

import com.netease.iplay.retrofit.HttpUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowLooper;

/**
 * The app's http servers in the tests, not a test: a MockWebServer behind the proxy setting that
 * gives the answer put under a part of the request line (404 otherwise) and logs every request line.
 */
public class StandIn extends Dispatcher {
    final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();

    public StandIn() throws Exception {
        server.setDispatcher(this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        // the app's one client would otherwise go on using an earlier stand-in and its answers
        HttpUtils.getClient().connectionPool().evictAll();
        HttpUtils.getClient().cache().evictAll();
    }

    /** The answer to requests whose request line holds part. */
    public MockResponse answer(String part, String body) {
        MockResponse response = new MockResponse().setBody(body);
        answers.put(part, response);
        return response;
    }

    /** The first logged request line holding part, or null. */
    public String request(String part) {
        for (String line : log) {
            if (line.contains(part)) {
                return line;
            }
        }
        return null;
    }

    public void stop() throws Exception {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String line = request.getRequestLine();
        log.add(line);
        return answerFor(line);
    }

    /** The answer put under a part of line, else a 404. */
    MockResponse answerFor(String line) {
        for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
            if (line.contains(answer.getKey())) {
                return answer.getValue();
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** Runs the main looper, its clock along, until done holds, for at most 60 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }
}
