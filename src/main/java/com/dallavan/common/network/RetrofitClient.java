/*
 * Lazily builds one shared Retrofit instance and hands out service proxies from it, sending
 * requests to the configured base URL plus "/api/" with FastJson conversion and RxJava 2 return
 * types.
 */
package com.dallavan.common.network;

import com.dallavan.common.network.converter.FastJsonConverterFactory;
import com.dallavan.common.util.UrlConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 请求客户端
 */
class RetrofitClient {
    private Retrofit retrofit;
    private static final Object lock = new Object();
    private static RetrofitClient instance;

    static RetrofitClient getInstance() {
        // Checking and creating under one lock means only one instance is built even when threads
        // race.
        synchronized (lock) {
            if (instance == null) {
                instance = new RetrofitClient();
            }
            return instance;
        }
    }

    private RetrofitClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Failed connections are retried, and connect, write and read are each capped at 15
        // seconds.
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(15L, TimeUnit.SECONDS);
        // The base URL is read once here, so every later call uses the value present at first use.
        retrofit = new Retrofit.Builder()
                .baseUrl(UrlConfig.getBaseServiceUrl() + "/api/")
                .client(builder.build())
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
