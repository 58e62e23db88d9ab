/*
 * A Retrofit interface for POST calls whose path is supplied per call and resolved against the
 * base URL. Each call sends a header map, plus an optional body object, and returns the raw
 * response string as an RxJava Observable.
 */
package com.dallavan.mhealthp.healthcard.network;

import io.reactivex.Observable;

import java.util.TreeMap;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {

    @POST
    Observable<String> postWithHeaders(@Url String apiPath, @HeaderMap TreeMap<String, Object> headers);


    @POST
    Observable<String> postWithBody(@Url String apiPath, @HeaderMap TreeMap<String, Object> headers, @Body Object body);


}
