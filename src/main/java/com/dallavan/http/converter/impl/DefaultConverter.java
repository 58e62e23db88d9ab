/*
 * Serializes the params map to a JSON string with fastjson and wraps it as an OkHttp body of the
 * given media type.
 */
package com.dallavan.http.converter.impl;

import com.alibaba.fastjson.JSON;
import com.dallavan.http.HttpConfig;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Writes the request params as the body of the configured content type.
 */
public class DefaultConverter {

    public RequestBody convert(Map<String, Object> params, HttpConfig.ContentType contentType) {
        return RequestBody.create(MediaType.parse(contentType.mediaType), JSON.toJSONString(params));
    }
}
