/*
 * Builds one Retrofit instance when the class loads, on top of the shared OkHttp client from
 * HttpUtils, and exposes the API.APIService proxy it generates; the first getApiService call
 * triggers that setup.
 */
package com.netease.iplay.retrofit;

import com.netease.iplay.retrofit.converter.StringConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static final Retrofit retrofit;
    private static final API.APIService apiService;
    private static final GsonConverterFactory gsonFactory;
    private static final StringConverterFactory converterFactory;

    static {
        gsonFactory = GsonConverterFactory.create();
        converterFactory = new StringConverterFactory();
        // Retrofit asks converter factories in the order they are added, so String bodies go to
        // StringConverterFactory and every other type falls through to Gson.
        retrofit = new Retrofit.Builder()
                .client(HttpUtils.getClient())
                .baseUrl("http://api.example")    // 根url
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The proxy is made once here and shared, so every caller goes through the same client,
        // cache and cookie jar.
        apiService = retrofit.create(API.APIService.class);
    }

    public static API.APIService getApiService() {
        return apiService;
    }

}
