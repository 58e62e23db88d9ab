/*
 * OkHttp interceptor that times each call around chain.proceed and logs it under the tag
 * HttpClient.
 */
package com.dallavan.http.interceptor;

import android.util.Log;

import com.dallavan.http.HttpClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call (method, URL, status, time) when the client runs in debug mode.
 */
public class DefaultInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        // The call always proceeds and only the logging depends on the flag, which is read on
        // every call; the time covers the whole rest of the chain.
        if (HttpClient.isDebug()) {
            Log.d("HttpClient", request.method() + " " + request.url() + " -> " + response.code()
                    + " (" + (System.currentTimeMillis() - start) + " ms)");
        }
        return response;
    }
}
