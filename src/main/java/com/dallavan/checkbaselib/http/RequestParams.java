/*
 * Pairs the headers and fields of one request; the constructor stores the given maps themselves,
 * so later changes to them show through.
 */
package com.dallavan.checkbaselib.http;

import java.util.Map;

/**
 * Headers and fields of one request, as the request interceptor hands them back.
 */
public class RequestParams {

    public final Map<String, String> headers;
    public final Map<String, Object> fields;

    public RequestParams(Map<String, String> headers, Map<String, Object> fields) {
        this.headers = headers;
        this.fields = fields;
    }
}
