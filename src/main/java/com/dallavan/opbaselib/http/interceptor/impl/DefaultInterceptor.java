/*
 * Times each call around chain.proceed. It writes one debug log line with the method, URL, status
 * and milliseconds, but only while HttpManager reports debug mode.
 */
package com.dallavan.opbaselib.http.interceptor.impl;

import android.util.Log;

import com.dallavan.opbaselib.http.HttpManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call (method, URL, status, time) when HttpManager runs in debug mode.
 */
public class DefaultInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The clock starts before proceed, so the time covers the network and every interceptor
        // after this one; a proceed that throws ends the call before anything is logged.
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        if (HttpManager.isDebug()) {
            Log.d("HttpManager", request.method() + " " + request.url() + " -> " + response.code()
                    + " (" + (System.currentTimeMillis() - start) + " ms)");
        }
        return response;
    }
}
