/*
 * Application interceptor added to the HttpUtils client; it reads each request's url and text and
 * passes the request on unchanged.
 */
package com.netease.iplay.retrofit.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request.url().toString();
        request.toString();
        return chain.proceed(request);
    }
}
