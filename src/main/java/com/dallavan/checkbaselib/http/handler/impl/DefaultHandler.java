/*
 * Accepts only successful responses and returns their body text; any other status becomes an
 * ApiException.
 */
package com.dallavan.checkbaselib.http.handler.impl;

import com.dallavan.checkbaselib.http.exception.ApiException;
import com.dallavan.checkbaselib.http.handler.ResponseHandler;

import java.io.IOException;

import okhttp3.Response;

/**
 * Hands on the body of a successful response; another HTTP status fails the request.
 */
public class DefaultHandler implements ResponseHandler {

    @Override
    public String handle(Response response) throws IOException, ApiException {
        // isSuccessful covers codes 200 to 299; for example, a 404 fails with a message ending in
        // "(404)".
        if (!response.isSuccessful()) {
            throw new ApiException("服务器异常(" + response.code() + ")");
        }
        // Reading the body as a string consumes it, so it can be read only once.
        return response.body().string();
    }
}
