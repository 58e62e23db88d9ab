/*
 * OkHttp interceptor that forwards each request unchanged and returns the downstream response as
 * is.
 */
package com.dallavan.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class PassThroughInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
