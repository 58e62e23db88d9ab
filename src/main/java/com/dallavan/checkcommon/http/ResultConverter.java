/*
 * Checks an answer's envelope and parses its payload into T, using the type argument of the
 * subclass. It is meant as the converter for HttpRequestBuilder.execute.
 */
package com.dallavan.checkcommon.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.checkbaselib.http.exception.ApiException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.functions.Function;

/**
 * Turns an answer into T, the type argument of the (anonymous) subclass: the payload of a
 * successful envelope, or an ApiException with the server's message.
 */
public abstract class ResultConverter<T> implements Function<String, T> {

    @Override
    public T apply(String json) throws Exception {
        HttpBaseResultVo result = JSON.parseObject(json, HttpBaseResultVo.class);
        // Only codes 1 and 200 count as success; a code of 0, for example, throws an ApiException
        // carrying the server's msg.
        if (result.code != 1 && result.code != 200) {
            throw new ApiException(result.getMsg());
        }
        // The subclass must give a concrete type, as in new ResultConverter<List<X>>() {};
        // otherwise the cast to ParameterizedType fails.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // An empty data field falls back to body.
        return JSON.parseObject(TextUtils.isEmpty(result.data) ? result.body : result.data, type);
    }
}
