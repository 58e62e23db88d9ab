/*
 * Turns an HTTP response into the string the request's Observable emits, or fails with an IO or
 * API error.
 */
package com.dallavan.checkbaselib.http.handler;

import com.dallavan.checkbaselib.http.exception.ApiException;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns the HTTP response of a request into the text the callers read.
 */
public interface ResponseHandler {

    String handle(Response response) throws IOException, ApiException;
}
