/*
 * Retrofit endpoints, each a POST to a full or relative URL given per call, returning the raw body
 * as an Observable<String>. Headers come from a TreeMap, while multipart uploads send form parts
 * plus query parameters.
 */
package com.dallavan.blfy.net;

import io.reactivex.Observable;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    @Multipart
    @POST
    Observable<String> uploadMultipart(@Url String url, @PartMap Map<String, RequestBody> body, @QueryMap Map<String, Object> map);

    @POST
    Observable<String> postHeaders(@Url String url, @HeaderMap TreeMap<String, Object> map);

    @POST
    Observable<String> postBody(@Url String url, @HeaderMap TreeMap<String, Object> map, @Body Object body);

}
