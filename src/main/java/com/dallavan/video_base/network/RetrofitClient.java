/*
 * Lazily creates one shared Retrofit setup with FastJson converters and 10-second connect, write
 * and read timeouts, and hands out the POST call of ApiService. initApiService must run before
 * postRequest, because postRequest uses the service it creates; ApiRequest chains the two.
 */
package com.dallavan.video_base.network;

import androidx.collection.ArrayMap;

import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;

import com.dallavan.video_base.VideoConfig;
import com.dallavan.video_base.network.converter.FastJsonConverterFactory;

class RetrofitClient {

    private static class ClientHolder {
        private static RetrofitClient instance = new RetrofitClient();
    }

    /**
     * Static, but assigned in the private constructor, which runs once through the holder.
     */
    private static Retrofit retrofit;

    private ApiService apiService;

    static RetrofitClient getInstance() {
        return ClientHolder.instance;
    }

    private RetrofitClient() {
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .retryOnConnectionFailure(false)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        retrofit = new Retrofit
                .Builder()
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(builder.build())
                .baseUrl(VideoConfig.getInstance().getHttpUrl())
                .build();
    }

    RetrofitClient initApiService() {
        // Created on the first call and reused afterwards.
        if (apiService == null)
            apiService = createService(ApiService.class);
        return this;
    }

    private <T> T createService(final Class<T> serviceClass) {
        if (serviceClass == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(serviceClass);
    }

    Call<String> postRequest(String url, ArrayMap<String, String> headers, TreeMap<String, String> params) {
        return apiService.postRequest(url, headers, params);
    }
}
