/*
 * Posts requests with OkHttp from static state: init stores the config and builds the client,
 * setRequestHandler installs the hook, and post builds each call from both, so init and
 * setRequestHandler must run before the first subscription. Each request passes its params through
 * the handler. It then goes to the base URL plus the path, with the params serialized by fastjson
 * as the body, and emits the response body as a String.
 */
package com.dallavan.dmbaselib.http;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the module's requests: POST to the base URL plus a path, params as the body of the
 * configured type, headers and params passed through the request handler first.
 */
public class HttpManager {

    private static HttpConfig config;
    private static OkHttpClient okHttpClient;
    private static BiFunction<Map<String, String>, Map<String, String>, RequestData> requestHandler;

    public static void init(HttpConfig httpConfig) {
        config = httpConfig;
        okHttpClient = httpConfig.provider.createClient(httpConfig.debug);
    }

    /**
     * Called for each request with its headers and params; what it returns is sent.
     */
    public static void setRequestHandler(BiFunction<Map<String, String>, Map<String, String>, RequestData> handler) {
        requestHandler = handler;
    }

    /**
     * Emits the response body when subscribed; the call runs on the subscribing thread.
     */
    public static Observable<String> post(String path, Map<String, String> params) {
        return Observable.fromCallable(() -> {
            RequestData data;
            // The handler runs under the class lock, so calls from several threads reach it one at
            // a time; it always receives an empty header map to fill.
            synchronized (HttpManager.class) {
                data = requestHandler.apply(new HashMap<>(), params);
            }
            // The URL is plain concatenation: base "x/" and path "y" give "x/y", so exactly one of
            // the two should carry the slash.
            Request.Builder builder = new Request.Builder()
                    .url(config.baseUrl + path)
                    .post(RequestBody.create(MediaType.parse(config.bodyType.mediaType), JSON.toJSONString(data.params)));
            for (Map.Entry<String, String> header : data.headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            try (Response response = okHttpClient.newCall(builder.build()).execute()) {
                // Any status outside 200 to 299 becomes an IOException such as "HTTP 500" that
                // goes to onError; try-with-resources closes the response either way.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                return response.body().string();
            }
        });
    }
}
