package com.dallavan.common.network;

import com.dallavan.common.network.converter.FastJsonConverterFactory;
import com.dallavan.common.util.UrlConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.x;

import retrofit2.a.a.h;
import retrofit2.s;

/**
 * 请求客户端
 */
class RetrofitClient {
    private s retrofit;
    private static final Object lock = new Object();
    private static RetrofitClient instance;

    /**
     * Built once under the lock, so the base URL is read only on first use.
     */
    static RetrofitClient getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new RetrofitClient();
            }
            return instance;
        }
    }

    private RetrofitClient() {
        x.a_2 builder = new x().A();
        builder.a(true);
        builder.a(15L, TimeUnit.SECONDS);
        builder.c(15L, TimeUnit.SECONDS);
        builder.b(15L, TimeUnit.SECONDS);
        // The base URL must end in "/" for Retrofit; @Url paths resolve against it.
        retrofit = new s.a_2()
                .a(UrlConfig.getBaseServiceUrl() + "/api/")
                .a(builder.a())
                .a(FastJsonConverterFactory.create())
                .a(h.a())
                .a();
    }

    <T> T create(Class<T> service) {
        return retrofit.a(service);
    }
}
