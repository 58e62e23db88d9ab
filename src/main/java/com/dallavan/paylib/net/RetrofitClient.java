/*
 * Lazily builds and caches one ApiService, rebuilding it whenever PayConfig's base URL differs
 * from the URL it was built with. The OkHttp client uses 15-second connect, read and write
 * timeouts. Its interceptor reads the token and serial number from PayConfig each time a request
 * is sent, so a changed token takes effect without a rebuild. The FastJson converter and the
 * RxJava2 adapter let ApiService return Observables of parsed envelopes.
 */
package com.dallavan.paylib.net;

import com.dallavan.common.network.converter.FastJsonConverterFactory;
import com.dallavan.paylib.PayConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 支付服务的请求客户端：地址取 PayConfig 的 baseUrl，每个请求带上 PayConfig 的 token 和 sn。
 * baseUrl 改变时重新创建。
 */
public class RetrofitClient {

    private static ApiService apiService;
    private static String apiBaseUrl;

    public static synchronized ApiService getApiService() {
        // For example, after PayConfig's base URL changes, equals fails here and both the client
        // and the service are recreated; an unchanged URL returns the cached instance.
        // synchronized stops two threads from building at the same time.
        if (apiService == null || !PayConfig.getBaseUrl().equals(apiBaseUrl)) {
            apiBaseUrl = PayConfig.getBaseUrl();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15L, TimeUnit.SECONDS)
                    .readTimeout(15L, TimeUnit.SECONDS)
                    .writeTimeout(15L, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request.Builder request = chain.request().newBuilder();
                        // Each header is set only when its value is non-null; header() replaces
                        // any header of the same name that the request already had.
                        if (PayConfig.getToken() != null) {
                            request.header("token", PayConfig.getToken());
                        }
                        if (PayConfig.getSerialNumber() != null) {
                            request.header("sn", PayConfig.getSerialNumber());
                        }
                        return chain.proceed(request.build());
                    })
                    .build();
            apiService = new Retrofit.Builder()
                    .baseUrl(apiBaseUrl)
                    .client(client)
                    .addConverterFactory(FastJsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
