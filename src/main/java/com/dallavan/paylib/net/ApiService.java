/*
 * Retrofit interface in which every call POSTs a prepared RequestBody to a caller-given relative
 * URL with caller-built headers and returns an Observable of the BaseHttpResultVo envelope.
 * createPayOrder types the payload as PayOrderVo; notifyPayResult and post leave it raw, so
 * callers such as PayTypeLayout must re-parse data themselves.
 */
package com.dallavan.paylib.net;

import com.dallavan.paylib.model.BaseHttpResultVo;
import com.dallavan.paylib.model.PayOrderVo;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 支付服务接口：路径由调用方给出，服务方法由请求头 X-Service-Method 指定
 */
public interface ApiService {

    @POST
    Observable<BaseHttpResultVo<PayOrderVo>> createPayOrder(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);

    @POST
    Observable<BaseHttpResultVo> notifyPayResult(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);

    @POST
    Observable<BaseHttpResultVo> post(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);
}
