/*
 * Maps any throwable from a request to an ApiException with a message fit for the screen.
 */
package com.dallavan.checkbaselib.http.exception;

import com.alibaba.fastjson.JSONException;

import java.io.IOException;

/**
 * Turns any failure of a request into an ApiException.
 */
public class ErrorParser {

    public static ApiException parse(Throwable e) {
        // An ApiException passes through unchanged, so server messages raised by handlers and
        // converters reach the user as they are.
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof IOException) {
            return new ApiException("网络连接异常，请稍后重试", e);
        }
        if (e instanceof JSONException) {
            return new ApiException("数据解析错误", e);
        }
        // Any other error keeps its own message, which may be null.
        return new ApiException(e.getMessage(), e);
    }
}
