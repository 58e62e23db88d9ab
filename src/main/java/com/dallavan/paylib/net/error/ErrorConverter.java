/*
 * Maps a request failure to an ApiException whose code and message classify it. BizException and
 * existing ApiException pass through untouched, so converting an error twice gives the same
 * result.
 */
package com.dallavan.paylib.net.error;

import com.alibaba.fastjson.JSONException;
import com.dallavan.paylib.net.result.BizException;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * 把请求中的异常转换为带提示信息的 ApiException，业务异常原样返回
 */
public class ErrorConverter {

    public static Throwable convert(Throwable t) {
        if (t instanceof BizException || t instanceof ApiException) {
            return t;
        }
        ApiException exception;
        if (t instanceof HttpException) {
            // HTTP failures keep their status code; for example, a 500 reply becomes code 500 with
            // the message 网络错误(500). JSON errors get -2, I/O errors -1, and anything else -3.
            exception = new ApiException(t, ((HttpException) t).code());
            exception.message = "网络错误(" + exception.code + ")";
        } else if (t instanceof JSONException) {
            exception = new ApiException(t, -2);
            exception.message = "数据解析错误";
        } else if (t instanceof IOException) {
            exception = new ApiException(t, -1);
            exception.message = "网络连接失败，请稍后重试";
        } else {
            exception = new ApiException(t, -3);
            // Unclassified errors keep the original message, which may be null.
            exception.message = t.getMessage();
        }
        return exception;
    }
}
