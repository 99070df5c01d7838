package com.netease.iplay.util;

import static org.junit.Assert.assertEquals;

import com.netease.iplay.api.ApiResult;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    /** Takes a code of 0 as success; the forum's answer has none and goes to the fallback. */
    private static final RequestHelper.ResultConverter converter = new RequestHelper.ResultConverter() {
        public ApiResult parse(String jsonString) {
            return ApiResult.info(jsonString.contains("\"code\":0") ? ApiResult.SUCCESS : ApiResult.UNKNOWN_ERROR);
        }

        public ApiResult parseFallback(String errorString) {
            return ApiResult.success(errorString);
        }
    };

    @Test
    public void sendsTheArgsAndHandsAnAnswerParseRejectsToTheFallback() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.enqueue(new MockResponse().setBody("{\"Variables\":{}}"));
        server.start();
        try {
            ApiResult result = RequestHelper.get(server.url("/api").toString(), converter, false, "fid", 12);
            assertEquals("/api?fid=12", server.takeRequest().getPath());
            assertEquals(ApiResult.SUCCESS, result.code);
            assertEquals(null, result.info);

            result = RequestHelper.post(server.url("/api").toString(), converter, false, "token", "t");
            assertEquals("token=t", server.takeRequest().getBody().readUtf8());
            assertEquals("{\"Variables\":{}}", result.info);
        } finally {
            server.shutdown();
        }
    }
}
