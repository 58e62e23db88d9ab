/*
 * Used as a map step on a body string, so a failing code throws and the error reaches the observer
 * through onError.
 */
package com.dallavan.opcommon.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.opbaselib.http.exception.ApiException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.functions.Function;

/**
 * Unwraps the server's envelope {code, msg, data}: code 200 gives data as T (the type argument of
 * the anonymous subclass), another code an ApiException with the server's message.
 */
public abstract class ResultConverter<T> implements Function<String, T> {

    @Override
    public T apply(String body) throws Exception {
        JSONObject envelope = JSON.parseObject(body);
        if (envelope.getIntValue("code") != 200) {
            throw new ApiException(envelope.getString("msg"));
        }
        // Needs a direct subclass that names T, as in new ResultConverter<List<X>>(){}; otherwise
        // the superclass is not a ParameterizedType and the cast throws.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return JSON.parseObject(envelope.getString("data"), type);
    }
}
