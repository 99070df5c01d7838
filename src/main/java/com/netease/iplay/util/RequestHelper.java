package com.netease.iplay.util;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.retrofit.HttpUtils;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Blocking requests of the Requests table. args are name/value pairs in turn. Cookies of every
 * answer are kept by the HttpUtils client's cookie jar, saveCookie or not.
 */
public class RequestHelper {

    /**
     * parse reads the answer; parseFallback gets the same text when parse does not give success,
     * and a non-null result of it is taken instead.
     */
    public interface ResultConverter {
        ApiResult parse(String jsonString);

        ApiResult parseFallback(String errorString);
    }

    public static ApiResult get(String url, ResultConverter converter, boolean saveCookie, Object... args) {
        if (!NetworkUtils.isNetworkAvailable(MyApplication.getInstance())) {
            return ApiResult.notNetWork();
        }
        try {
            return convert(HttpUtils.get(url, toParams(args)), converter);
        } catch (IOException e) {
            return ApiResult.error(e);
        }
    }

    public static ApiResult post(String url, ResultConverter converter, boolean saveCookie, Object... args) {
        if (!NetworkUtils.isNetworkAvailable(MyApplication.getInstance())) {
            return ApiResult.notNetWork();
        }
        try {
            return convert(HttpUtils.post(url, toParams(args)), converter);
        } catch (IOException e) {
            return ApiResult.error(e);
        }
    }

    public static void onLoginExpired() {
        SessionUtil.handleSessionExpired();
    }

    private static List<Map.Entry<String, String>> toParams(Object[] args) {
        List<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>();
        for (int i = 0; args != null && i + 1 < args.length; i += 2) {
            params.add(new AbstractMap.SimpleEntry<String, String>(String.valueOf(args[i]),
                    args[i + 1] == null ? null : String.valueOf(args[i + 1])));
        }
        return params;
    }

    private static ApiResult convert(Response response, ResultConverter converter) throws IOException {
        String body = response.body().string();
        ApiResult result = converter.parse(body);
        if (result == null || result.code != ApiResult.SUCCESS) {
            ApiResult fallback = converter.parseFallback(body);
            if (fallback != null) {
                result = fallback;
            }
        }
        return result;
    }
}
