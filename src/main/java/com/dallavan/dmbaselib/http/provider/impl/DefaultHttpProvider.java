/*
 * Creates the OkHttp client for HttpManager with connect, read and write timeouts of 15 seconds
 * each.
 */
package com.dallavan.dmbaselib.http.provider.impl;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds the OkHttp client of HttpManager: 15 s timeouts, and the calls logged in debug mode.
 */
public class DefaultHttpProvider {

    public OkHttpClient createClient(boolean debug) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        if (debug) {
            // The logger is added only when debug is true; BODY level logs request and response
            // lines, headers and bodies.
            builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        return builder.build();
    }
}
