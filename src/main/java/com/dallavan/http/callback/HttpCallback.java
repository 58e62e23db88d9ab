/*
 * Callback for HttpClient.execute that parses the raw body with fastjson into the type argument
 * that TypeUtil finds.
 */
package com.dallavan.http.callback;

import com.alibaba.fastjson.JSON;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.util.TypeUtil;

/**
 * Receives the response body parsed as T (the type argument of the subclass) on the main thread.
 */
public abstract class HttpCallback<T> {

    protected abstract void onSuccess(T t);

    public abstract void onFailure(HttpException error);

    /**
     * The subclass must name T concretely, because TypeUtil reads T from its generic superclass.
     */
    public void onResponse(String body) {
        onSuccess(JSON.parseObject(body, TypeUtil.getGenericType(this, 0)));
    }
}
