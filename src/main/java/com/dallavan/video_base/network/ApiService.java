/*
 * Declares a single Retrofit POST whose URL, headers and JSON body are all supplied per call.
 */
package com.dallavan.video_base.network;

import androidx.collection.ArrayMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

interface ApiService {
    @POST
    Call<String> postRequest(@Url String url,
                             @HeaderMap ArrayMap<String, String> headers,
                             @Body Object params);
}
