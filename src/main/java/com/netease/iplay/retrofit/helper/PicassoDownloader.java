/*
 * Lets Picasso load images through a given OkHttpClient, so image requests share its interceptors,
 * cookies and disk cache. load turns Picasso's network-policy flags into an OkHttp CacheControl,
 * runs the call on the calling thread and hands back the body stream, noting whether the cache
 * served it. shutdown closes the client's cache.
 */
package com.netease.iplay.retrofit.helper;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * @Description 为了使picasso使用定制化的okhttpclient
 */
public class PicassoDownloader implements Downloader {

    private final Call.Factory client;
    private Cache cache;

    public PicassoDownloader(OkHttpClient client) {
        this.client = client;
        // The cache object is the client's own, so closing it in shutdown affects every other user
        // of that client.
        this.cache = client.cache();
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        okhttp3.CacheControl cacheControl = null;
        // A policy of 0 means no flags, so no CacheControl is set and normal HTTP caching applies.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                // FORCE_CACHE never touches the network; if nothing is cached, OkHttp answers 504,
                // which the check below turns into a ResponseException.
                cacheControl = okhttp3.CacheControl.FORCE_CACHE;
            } else {
                okhttp3.CacheControl.Builder builder = new okhttp3.CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder request = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            request.cacheControl(cacheControl);
        }
        Request r = request.build();
        okhttp3.Response response = client.newCall(r).execute();
        int responseCode = response.code();
        // Any code of 300 or above counts as failure; the body is closed first so the connection
        // is released before the exception.
        if (responseCode >= 300) {
            response.body().close();
            throw new ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
        }

        // A non-null cacheResponse means the cache took part, including a conditional hit the
        // server confirmed.
        boolean fromCache = response.cacheResponse() != null;
        ResponseBody responseBody = response.body();
        // Picasso now owns the stream and must close it; contentLength is -1 when the server gives
        // no length.
        return new Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
