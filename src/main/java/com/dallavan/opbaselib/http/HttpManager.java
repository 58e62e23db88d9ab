/*
 * A per-request builder over one shared client. init builds the client once from the config, and
 * each getInstance call starts a fresh request that alone holds its headers and params. post
 * defers send until subscription, so each subscribe sends again. postAsync only moves that work
 * onto the io scheduler and delivers back on the main thread.
 */
package com.dallavan.opbaselib.http;

import com.alibaba.fastjson.JSON;
import com.dallavan.opbaselib.http.exception.ApiException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Request builder over OkHttp: getInstance() starts a request, header/url/param fill it, post(converter)
 * sends it (POST, params as the body of the configured type) and emits the body as the converter
 * turns it. Each request's headers and params pass the request signer first.
 */
public class HttpManager {

    /**
     * Static fields set by init, which must run before any send.
     */
    private static HttpConfig config;
    private static OkHttpClient okHttpClient;
    /**
     * When this is null, headers and params are sent as collected; when it is set, its result
     * replaces them.
     */
    private static BiFunction<Map<String, String>, Map<String, Object>, HttpParams> requestSigner;

    private String url;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();

    public static void init(HttpConfig httpConfig) {
        config = httpConfig;
        // Connect, read and write each time out after 15 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        for (Interceptor interceptor : httpConfig.interceptors) {
            builder.addInterceptor(interceptor);
        }
        okHttpClient = builder.build();
    }

    /**
     * Called for each request with its headers and params; what it returns is sent.
     */
    public static void setRequestSigner(BiFunction<Map<String, String>, Map<String, Object>, HttpParams> signer) {
        requestSigner = signer;
    }

    public static boolean isDebug() {
        return config != null && config.debug;
    }

    public static HttpManager getInstance() {
        return new HttpManager();
    }

    public HttpManager header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * Path relative to the configured base URL.
     */
    public HttpManager url(String url) {
        this.url = url;
        return this;
    }

    public HttpManager param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * Sends the request when subscribed, on the subscribing thread.
     */
    public <T> Observable<T> post(Function<String, T> converter) {
        // converter runs on the same thread once the body is read; an exception from send or from
        // converter ends the stream through onError.
        return Observable.fromCallable(this::send).map(converter);
    }

    /**
     * Sends the request on the io scheduler and delivers on the main thread.
     */
    public <T> Observable<T> postAsync(Function<String, T> converter) {
        return post(converter).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private String send() throws Exception {
        HttpParams data = new HttpParams(headers, params);
        if (requestSigner != null) {
            // Locking on the class serializes calls to the one static signer across concurrent
            // requests.
            synchronized (HttpManager.class) {
                data = requestSigner.apply(headers, params);
            }
        }
        Request.Builder builder = new Request.Builder()
                .url(config.baseUrl + url)
                .post(RequestBody.create(MediaType.parse(config.dataType.mediaType), JSON.toJSONString(data.params)));
        // header replaces an earlier value of the same name.
        for (Map.Entry<String, String> header : data.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // The response is closed on every path; a non-2xx status such as 503 becomes an
        // ApiException carrying the code in its message instead of returning a body.
        try (Response response = okHttpClient.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new ApiException("服务器异常(" + response.code() + ")");
            }
            return response.body().string();
        }
    }
}
