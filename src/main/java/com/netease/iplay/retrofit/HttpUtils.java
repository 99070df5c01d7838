/*
 * Owns the app-wide OkHttpClient, with a 10 MiB disk cache, 30-second timeouts, two interceptors
 * and a persistent cookie jar; ApiClient builds on this same client. On top of it sit helpers for
 * GET with query parameters, form-encoded POST and multipart upload, each in a blocking form that
 * returns the Response and a form that enqueues with a Callback. The short overloads pass null
 * headers and shouldCache false to the full ones, and those share buildGetCall or buildPostCall.
 * Every entry point returns null or does nothing when the url is empty.
 */
package com.netease.iplay.retrofit;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.iplay.common.MyApplication;
import com.netease.iplay.retrofit.interceptor.LoggingInterceptor;
import com.netease.iplay.retrofit.helper.ProgressListener;
import com.netease.iplay.retrofit.helper.ProgressRequestBody;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    private static final File cacheDir;
    private static final OkHttpClient client;

    static {
        // The cache lives in a "httpCache" folder under the app's cache directory, so the system
        // may clear it when storage runs low.
        cacheDir = new File(MyApplication.getInstance().getApplicationContext().getCacheDir(), "httpCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // 10 * 1024 * 1024 = 10485760 bytes is the cap; OkHttp evicts older entries once the total
        // goes past it.
        Cache cache = new Cache(cacheDir, 10 * 1024 * 1024);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Application interceptors run in the order added, so the HttpLoggingInterceptor sees each
        // call before LoggingInterceptor does.
        client = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(interceptor)
                .addInterceptor(new LoggingInterceptor())
                .cookieJar(PersistentCookieJar.getInstance())
                .build();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * Shortcut with no headers and shouldCache false, so the request always goes to the network.
     */
    public static Response get(String url, List<Map.Entry<String, String>> params) throws IOException {
        return get(url, params, (List<Map.Entry<String, String>>) null, false);
    }

    /**
     * Blocks the calling thread, so on Android it must not run on the main thread; the caller owns
     * the returned Response and must close it.
     */
    public static Response get(String url, List<Map.Entry<String, String>> params, List<Map.Entry<String, String>> headers, boolean shouldCache) throws IOException {
        if (TextUtils.isEmpty(url))
            return null;

        Call call = buildGetCall(url, params, headers, shouldCache);
        return call.execute();
    }

    public static void getAsync(String url, List<Map.Entry<String, String>> params, Callback callback) {
        getAsync(url, params, null, false, callback);
    }

    public static void getAsync(String url, List<Map.Entry<String, String>> params, List<Map.Entry<String, String>> headers, boolean shouldCache, Callback callback) {
        if (TextUtils.isEmpty(url))
            return;

        Call call = buildGetCall(url, params, headers, shouldCache);
        // Without a caller callback, the fallback closes the body so the connection goes back to
        // the pool; failures are dropped silently.
        call.enqueue(callback != null ? callback : new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().close();
            }
        });
    }

    private static Call buildGetCall(String url, List<Map.Entry<String, String>> params, List<Map.Entry<String, String>> headers, boolean shouldCache) {
        // Empty keys or values are dropped here, and each value is URI-encoded before it joins the
        // url.
        url = appendParams(url, params);
        Request.Builder builder = new Request.Builder();
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> header: headers) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // FORCE_NETWORK makes the request go to the server instead of taking a stored answer; with
        // shouldCache true, normal HTTP caching rules apply.
        if (!shouldCache) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }

        Request request = builder.url(url).get().build();
        return client.newCall(request);
    }

    public static Response post(String url, List<Map.Entry<String, String>> params) throws IOException {
        return post(url, params, (List<Map.Entry<String, String>>) null, false);
    }

    /**
     * Same contract as the blocking GET: null for an empty url, otherwise an executed Response the
     * caller must close.
     */
    public static Response post(String url, List<Map.Entry<String, String>> params, List<Map.Entry<String, String>> headers, boolean shouldCache) throws IOException {
        if (TextUtils.isEmpty(url))
            return null;

        Call call = buildPostCall(url, params, headers, shouldCache);
        return call.execute();
    }

    public static void postAsync(String url, List<Map.Entry<String, String>> params, Callback callback) {
        postAsync(url, params, null, false, callback);
    }

    public static void postAsync(String url, List<Map.Entry<String, String>> params, List<Map.Entry<String, String>> headers, Callback callback) {
        postAsync(url, params, headers, false, callback);
    }

    public static void postAsync(String url, List<Map.Entry<String, String>> params, List<Map.Entry<String, String>> headers, boolean shouldCache, Callback callback) {
        if (TextUtils.isEmpty(url))
            return;

        // Same fallback as in getAsync, so an unread body never holds a connection open.
        if (callback == null) {
            callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.body().close();
                }
            };
        }
        Call call = buildPostCall(url, params, headers, shouldCache);
        call.enqueue(callback);
    }

    private static Call buildPostCall(String url, List<Map.Entry<String, String>> params, List<Map.Entry<String, String>> headers, boolean shouldCache) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> param: params) {
                String key = param.getKey();
                String value = param.getValue();
                // A pair with an empty key or value is skipped; for example ("page", "") is not
                // sent at all.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
                    continue;

                formBodyBuilder.add(param.getKey(), param.getValue());
            }
        }

        FormBody formBody = formBodyBuilder.build();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (!shouldCache) {
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> header: headers) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
        }
        // header() replaces any User-Agent added from the headers list above, because addHeader
        // appends; since it comes last, this fixed value always wins.
        requestBuilder.header("User-Agent","iplay_app_android;");
        requestBuilder.post(formBody);

        Request request = requestBuilder.build();
        return client.newCall(request);
    }

    /**
     * Blocking upload with no progress listener and no callback, so it returns the executed
     * Response.
     */
    public static Response upload(String url, List<Map.Entry<String, String>> params, List<Map.Entry<String, File>> files) throws IOException {
        return upload(url, params, files, null, null);
    }

    /**
     * With a callback the call is enqueued and null is returned; without one it runs on the
     * calling thread and returns the Response. This request has no cache override and no custom
     * User-Agent.
     */
    public static Response upload(String url, List<Map.Entry<String, String>> params,
                           List<Map.Entry<String, File>> files, ProgressListener listener, Callback callback) throws IOException {
        if (TextUtils.isEmpty(url))
            return null;

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> param: params) {
                String key = param.getKey();
                String value = param.getValue();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
                    continue;

                multipartBuilder.addFormDataPart(param.getKey(), param.getValue());
            }
        }

        if (files != null && !files.isEmpty()) {
            for (Map.Entry<String, File> fileEntry: files) {
                String key = fileEntry.getKey();
                File file = fileEntry.getValue();
                // File entries with an empty key, a null file, a file that doesn't exist or a
                // directory are skipped, so a bad entry never fails the whole upload.
                if (TextUtils.isEmpty(key) || file == null || !file.exists() || file.isDirectory())
                    continue;

                String fileName = file.getName();
                // Each file part gets its own name as the filename and a MIME type guessed from
                // its extension.
                multipartBuilder.addFormDataPart(key,
                        fileName,
                        RequestBody.create(getMediaType(fileName), file));
            }
        }

        MultipartBody multipartBody = multipartBuilder.build();
        RequestBody requestBody = multipartBody;
        // Wrapping is needed only when someone listens; ProgressRequestBody reports the bytes the
        // multipart body writes.
        if (listener != null) {
            requestBody = new ProgressRequestBody(multipartBody, listener);
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).post(requestBody);
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        if (callback != null) {
            call.enqueue(callback);
        } else {
            callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                }
            };
            // Only the synchronous path returns a Response here; the enqueued path ends with the
            // null below.
            return call.execute();
        }

        return null;
    }


    /**
     * 为url拼接参数
     * @param url 要拼接的url
     * @param params 要拼接成的参数
     * @return 拼接好的url
     */
    public static String appendParams(String url, List<Map.Entry<String, String>> params) {
        String result = null;
        if (TextUtils.isEmpty(url)) {
            return result;
        }

        if (params == null || params.isEmpty()) {
            result = url;
        } else {
            result = url;
            // Picks the separator by a plain substring test, so any "?" in the url leads to "&".
            if (url.contains("?")) {
                result += "&";
            } else {
                result += "?";
            }

            for (Map.Entry<String, String> param: params) {
                String key = param.getKey();
                String value = param.getValue();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
                    continue;

                result += key + "=" + Uri.encode(value) + "&";
            }

            if (result.endsWith("&")) {
                result = result.substring(0, result.length() - 1);  // 去除最后一个"&"
            }
        }

        return result;
    }

    /**
     *
     * @param fileName 文件名
     * @return MediaType
     */
    private static MediaType getMediaType(String fileName){

        // The lookup goes by file name extension through the JDK's file name map; names it doesn't
        // know fall back to application/octet-stream.
        String mimeType = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        if (TextUtils.isEmpty(mimeType)){
            mimeType = "application/octet-stream";
        }

        return MediaType.parse(mimeType);
    }

}
