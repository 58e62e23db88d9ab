/*
 * Builds and sends one POST request with a JSON body under the shared HttpConfig. init must run
 * first, because it sets the config and the one OkHttpClient that every request shares. A caller
 * chains create, url, addHeader and addParam, then calls execute, which sends nothing until it is
 * subscribed. On sending, the optional interceptor receives the headers and fields and returns the
 * pair that is actually used. The configured ResponseHandler then turns the response into the
 * emitted string.
 */
package com.dallavan.checkbaselib.http;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One POST request to a path under the configured base URL: create() starts it, addHeader, url
 * and addParam fill it, execute() sends it when subscribed. The request interceptor sees the
 * headers and fields of every request and returns what is sent.
 */
public class HttpRequestBuilder {

    /**
     * Static state shared by every builder; if init has not run, send throws a
     * NullPointerException that reaches the subscriber through onError.
     */
    private static HttpConfig config;
    private static OkHttpClient okHttpClient;
    private static BiFunction<Map<String, String>, Map<String, Object>, RequestParams> requestInterceptor;

    private String url;
    /**
     * A repeated header name keeps only the last value.
     */
    private final Map<String, String> headers = new HashMap<>();
    /**
     * A LinkedHashMap keeps fields in the order addParam was called, and the interceptor sees them
     * in that order; a repeated key keeps its first position but takes the last value.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public static void init(HttpConfig httpConfig) {
        config = httpConfig;
        okHttpClient = new OkHttpClient();
    }

    public static void setRequestInterceptor(BiFunction<Map<String, String>, Map<String, Object>, RequestParams> interceptor) {
        requestInterceptor = interceptor;
    }

    public static HttpRequestBuilder create() {
        return new HttpRequestBuilder();
    }

    public HttpRequestBuilder addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * Path relative to the configured base URL.
     */
    public HttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder addParam(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    /**
     * Emits the response body on the thread it is subscribed on.
     */
    public Observable<String> execute() {
        // fromCallable defers the call, so each subscription sends the request again and blocks
        // its thread; any exception thrown by send becomes onError.
        return Observable.fromCallable(this::send);
    }

    /**
     * Emits the response body as the converter turns it.
     */
    public <T> Observable<T> execute(Function<String, T> converter) {
        // An exception from the converter, such as an ApiException from ResultConverter, also ends
        // the stream through onError.
        return execute().map(converter);
    }

    private String send() throws Exception {
        // Without an interceptor, the builder's own maps are sent unchanged.
        RequestParams params = new RequestParams(headers, fields);
        if (requestInterceptor != null) {
            // Locking the class runs the interceptor for one request at a time, even when several
            // requests are sent on different threads.
            synchronized (HttpRequestBuilder.class) {
                params = requestInterceptor.apply(headers, fields);
            }
        }
        // The base URL and the path are joined as plain strings, so any separating slash must
        // already be in one of them.
        Request.Builder builder = new Request.Builder()
                .url(config.baseUrl + url)
                .post(RequestBody.create(MediaType.parse(config.dataType.mediaType), JSON.toJSONString(params.fields)));
        // The header call replaces any header of the same name, so every header from the
        // interceptor's map is sent once.
        for (Map.Entry<String, String> header : params.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // try-with-resources closes the response after the handler returns, so the handler must
        // read the body before it returns.
        try (Response response = okHttpClient.newCall(builder.build()).execute()) {
            return config.handler.handle(response);
        }
    }
}
