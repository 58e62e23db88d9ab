/*
 * An existing HttpException passes through unchanged, an IOException gets a fixed network message,
 * and anything else keeps its own message.
 */
package com.dallavan.http.exception;

import java.io.IOException;

/**
 * Turns any failure of a request into an HttpException with a message fit to show.
 */
public class ErrorParser {

    public static HttpException parse(Throwable e) {
        if (e instanceof HttpException) {
            return (HttpException) e;
        }
        if (e instanceof IOException) {
            return new HttpException("网络连接异常，请稍后重试", e);
        }
        return new HttpException(e.getMessage(), e);
    }
}
