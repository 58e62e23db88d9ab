/*
 * Configures the shared HTTP client for JSON requests to the service URL plus "/api/". It also
 * installs a processor that signs every outgoing request. The processor puts sn, token, utype,
 * device id and a timestamp together with the request params into one key-sorted map, joins the
 * values in key order, signs that string, and writes the signature and the same fixed values into
 * the headers.
 */
package com.dallavan.hlwyy.pub.helper;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.utils.DeviceUtil;
import com.dallavan.baselib.util.SignUtil;
import com.dallavan.common.util.UrlConfig;
import com.dallavan.http.HttpClient;
import com.dallavan.http.HttpConfig;
import com.dallavan.http.RequestData;
import com.dallavan.http.converter.impl.DefaultConverter;
import com.dallavan.http.interceptor.DefaultInterceptor;

import io.reactivex.functions.BiFunction;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HttpInitializer {
    public static void init(Application application){
        HttpClient.init(new HttpConfig.Builder()
                .setBaseUrl(UrlConfig.getBaseServiceUrl()+"/api/")
                .setConverter(new DefaultConverter())
                .setInterceptor(new DefaultInterceptor())
                .setDebug(false)
                .setContentType(HttpConfig.ContentType.JSON)
                .build());


        HttpClient.setParamsProcessor(new BiFunction<Map<String, String>, Map<String, Object>, RequestData>() {
            @Override
            public RequestData apply(Map<String, String> headers, Map<String, Object> params) throws Exception {
                // One timestamp feeds both the signed string and the timestamp header, so the two
                // always agree.
                String time = String.valueOf(System.currentTimeMillis());
                String device_id = DeviceUtil.getDeviceId(application);
                String token = CacheManager.getInstance().getString("token");
                String cachedValue = CacheManager.getInstance().getString("sn");
                StringBuilder sb = new StringBuilder();
                // signParams is one static map reused and cleared on each call, so concurrent
                // calls would share it.
                if(signParams == null)
                    signParams = new TreeMap<>();
                else
                    signParams.clear();
                signParams.put("sn", cachedValue);
                signParams.put("token", token);
                signParams.put("utype", "1");
                signParams.put("device", device_id);
                signParams.put("timestamp", time);
                // Request params go in last, so a param named "token" or "sn" replaces the cached
                // value in the signed string, while the header keeps the cached value.
                signParams.putAll(params);
                // 按键名排序拼接各参数值，用于生成签名
                for (String key : signParams.keySet()) {
                    // Only values are joined, never keys, and a null adds nothing. With only the
                    // fixed entries, the order is device, sn, timestamp, token, utype, so the
                    // string is device id + sn + time + token + "1".
                    if(signParams.get(key) != null){
                        // Lists are written as JSON text. Other values go through JSON.toJSON, so
                        // a String is appended as-is.
                        if(signParams.get(key) instanceof List){
                            sb.append(JSON.toJSONString(signParams.get(key)));
                        }else {
                            sb.append(JSON.toJSON(signParams.get(key)));
                        }
                    }else {
                        sb.append("");
                    }
                }
                headers.put("sign", SignUtil.sign(sb.toString()));
                headers.put("timestamp", time);
                // Header values are URL-encoded as UTF-8, but the signature was computed over the
                // raw values.
                headers.put("utype", URLEncoder.encode("1","utf-8"));
                headers.put("device",URLEncoder.encode(device_id,"utf-8"));
                headers.put("token", URLEncoder.encode(token,"utf-8"));
                headers.put("sn",URLEncoder.encode(cachedValue,"utf-8"));

                // The params are returned unchanged; only the headers were added to.
                return new RequestData(headers,params);
            }
        });
    }


    /**
     * A scratch map shared across requests. It is created lazily by the params processor and
     * cleared before each use.
     */
    private static TreeMap<String, Object> signParams;
}
