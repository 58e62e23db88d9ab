/*
 * Sends POST requests over one shared OkHttp client. The static init stores the config and builds
 * the client once, and every request built after that reads both. Each builder collects its own
 * headers and params. call wraps send in a cold Observable on the io scheduler, so nothing is sent
 * until subscription and each subscription sends again.
 */
package com.dallavan.http;

import com.dallavan.http.callback.HttpCallback;
import com.dallavan.http.exception.ErrorParser;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.OptionalValue;
import com.dallavan.http.parser.IParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Request builder over OkHttp: getInstance() starts a request, url/header/addParam fill it,
 * request(parser) sends it and emits the parsed body wrapped in OptionalValue on the main thread.
 */
public class HttpClient {

    /**
     * Both are shared by all requests and set only by init, which must run before the first send
     * reads them.
     */
    private static HttpConfig config;
    private static OkHttpClient okHttpClient;
    /**
     * When this is null, headers and params are sent as collected.
     */
    private static BiFunction<Map<String, String>, Map<String, Object>, RequestData> paramsProcessor;

    private String url;
    /**
     * A repeated name replaces the earlier value in both maps; params keep their insertion order
     * on the way to the converter.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();

    public static void init(HttpConfig httpConfig) {
        config = httpConfig;
        // Connect, read and write each time out after 15 seconds, and OkHttp retries when the
        // connection fails.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        if (httpConfig.interceptor != null) {
            builder.addInterceptor(httpConfig.interceptor);
        }
        okHttpClient = builder.build();
    }

    /**
     * Called for each request with its headers and params; what it returns is sent.
     */
    public static void setParamsProcessor(BiFunction<Map<String, String>, Map<String, Object>, RequestData> processor) {
        paramsProcessor = processor;
    }

    public static boolean isDebug() {
        return config != null && config.debug;
    }

    /**
     * Returns a new builder each time, so requests never share headers or params.
     */
    public static HttpClient getInstance() {
        return new HttpClient();
    }

    /**
     * Path relative to the configured base URL.
     */
    public HttpClient url(String url) {
        this.url = url;
        return this;
    }

    public HttpClient header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpClient addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public HttpClient addParams(Map<String, Object> map) {
        params.putAll(map);
        return this;
    }

    /**
     * Sends the request; the parser turns the body into the value (its ApiException fails the
     * stream). Subscribed on io, delivered on the main thread.
     */
    public <T> Observable<OptionalValue<T>> request(IParser<T> parser) {
        return call().map(body -> OptionalValue.of(parser.parse(body)))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the request and emits the whole response body.
     */
    public Observable<String> request() {
        return call().observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the request and hands the body, parsed as the callback's type argument, to it.
     */
    public <T> void execute(HttpCallback<T> callback) {
        // The body is parsed in onResponse on the main thread; transport and HTTP failures reach
        // onFailure as an HttpException built by ErrorParser.
        request().subscribe(
                callback::onResponse,
                e -> callback.onFailure(ErrorParser.parse(e)));
    }

    private Observable<String> call() {
        return Observable.fromCallable(this::send).subscribeOn(Schedulers.io());
    }

    private String send() throws Exception {
        RequestData data = new RequestData(headers, params);
        if (paramsProcessor != null) {
            // The processor is static and shared, so the lock serializes calls to it across all
            // requests running concurrently on io threads.
            synchronized (HttpClient.class) {
                data = paramsProcessor.apply(headers, params);
            }
        }
        // The URL is plain concatenation, so url must continue where baseUrl ends: a base ending
        // in "/api/" plus "user/list" gives ".../api/user/list".
        Request.Builder builder = new Request.Builder()
                .url(config.baseUrl + url)
                .post(config.converter.convert(data.params, config.contentType));
        for (Map.Entry<String, String> header : data.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // try-with-resources closes the response on both paths after the body is read in full; a
        // 404 status throws with a message ending in "(404)".
        try (Response response = okHttpClient.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpException("服务器异常(" + response.code() + ")", null);
            }
            return response.body().string();
        }
    }
}
