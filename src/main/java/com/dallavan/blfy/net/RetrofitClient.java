/*
 * Lazily builds one shared Retrofit instance, guarded by a lock, with 15-second connect, write and
 * read timeouts, JSON conversion and RxJava2 call adapting. create turns an interface such as
 * ApiService into calls against BlfyConfig's base URL.
 */
package com.dallavan.blfy.net;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.net.json.JsonConverterFactory;

class RetrofitClient {
    private Retrofit retrofit;
    private static RetrofitClient instance;
    private final static Object lock = new Object();

    static RetrofitClient getInstance() {
        synchronized (lock) {
            if (instance == null) {
                // The field is set only after the constructor returns, so a thrown exception
                // leaves instance null and the next call tries again.
                instance = new RetrofitClient();
            }
            return instance;
        }
    }

    private RetrofitClient() {
        OkHttpClient.Builder httpBuilder = new OkHttpClient().newBuilder();
        httpBuilder.retryOnConnectionFailure(true);
        httpBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(15L, TimeUnit.SECONDS);
        httpBuilder.readTimeout(15L, TimeUnit.SECONDS);
        // Full request and response bodies are logged only while BlfyConfig.isEnabled() is true.
        if (BlfyConfig.getInstance().isEnabled()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpBuilder.addInterceptor(loggingInterceptor);
        }
        String baseUrl = BlfyConfig.getInstance().getBaseUrl();
        // Failing here stops a client from being built without a base URL.
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("please Check whether BlfyConfig has set httpUrl");
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpBuilder.build())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    <T> T create(Class<T> clazz) {
        return retrofit.create(clazz);
    }

}
