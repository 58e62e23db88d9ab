/*
 * Lazily builds one shared Retrofit instance. It uses OkHttp with 15-second timeouts and retry on
 * connection failure, a FastJson converter, an RxJava2 call adapter, and the base URL from
 * HealthCardManager. Because the instance is built once, the login state and base URL seen by the
 * first getInstance call fix its setup for as long as it lives. create hands out service
 * implementations such as ApiService.
 */
package com.dallavan.mhealthp.healthcard.network;

import android.text.TextUtils;
import android.util.Log;

import com.dallavan.mhealthp.healthcard.HealthCardManager;
import com.dallavan.mhealthp.healthcard.network.converter.FastJsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

class RetrofitClient {
    private Retrofit retrofit;
    private static final Object lock = new Object();

    static RetrofitClient getInstance() {
        // Every read and write of instance happens under the lock, so concurrent first calls still
        // build only one client.
        synchronized (lock) {
            if (instance == null) {
                instance = new RetrofitClient();
            }
            return instance;
        }
    }

    private static RetrofitClient instance = null;

    private RetrofitClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);


        // Full body logging is added only when a user was logged in at first creation
        // and debug logging is enabled for the OkHttp tag on the device.
        if (HealthCardManager.getInstance().isLoggedIn() && Log.isLoggable("OkHttp", Log.DEBUG)) {
            //设置拦截器
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }
        // The base URL is read only here, so later changes to it do not affect this instance.
        String httpUrl = HealthCardManager.getInstance().getHttpUrl();

        Log.e("httpUrl","httpUrl:"+httpUrl);
        // A null or empty URL fails on the first getInstance call with an explicit message, before
        // Retrofit validates the URL.
        if (TextUtils.isEmpty(httpUrl)) {
            throw new RuntimeException("please Check whether HcardConfig has set httpUrl");
        }


        // Retrofit's baseUrl also throws IllegalArgumentException for a malformed URL or one whose
        // path does not end in "/".
        retrofit = new Retrofit.Builder()
                .baseUrl(httpUrl)
                .client(builder.build())
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        Log.e("httpUrl","httpUrl2"+retrofit.baseUrl());
    }

     <T> T create(Class<T> service) {
        // Returns a proxy whose methods build HTTP calls from the interface's annotations, using
        // this client's base URL, converter and call adapter.
        return retrofit.create(service);
    }

}
