package com.dallavan.common.network;

import io.reactivex.Observable;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * http请求api
 */
public interface ApiService {
    /**
     * 表单提交
     */
    @FormUrlEncoded
    @POST
    Observable<String> postForm(@Url() String service, @FieldMap() Map<String, Object> body);

    /**
     * multipart提交
     */
    @Multipart
    @POST
    Observable<String> postMultipart(@Url() String service, @PartMap() Map<String, RequestBody> file, @QueryMap() Map<String, Object> map);

    /**
     * json提交
     */
    @POST
    Observable<String> postJson(@Url() String service, @HeaderMap() TreeMap<String, Object> map, @Body() Object object);
}
