/*
 * Pair of header and param maps that the request handler returns; HttpManager sends the headers as
 * request headers and the params as the serialized body.
 */
package com.dallavan.dmbaselib.http;

import java.util.Map;

/**
 * Headers and params of one request, as the request handler hands them back.
 */
public class RequestData {

    public Map<String, String> headers;
    public Map<String, String> params;

    public RequestData(Map<String, String> headers, Map<String, String> params) {
        this.headers = headers;
        this.params = params;
    }
}
