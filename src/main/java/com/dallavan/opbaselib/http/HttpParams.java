/*
 * Carries the headers and params of one request together, so both come back from the signer as one
 * value.
 */
package com.dallavan.opbaselib.http;

import java.util.Map;

/**
 * Headers and params of one request, as the request signer hands them back.
 */
public class HttpParams {

    public Map<String, String> headers;
    public Map<String, Object> params;

    public HttpParams(Map<String, String> headers, Map<String, Object> params) {
        this.headers = headers;
        this.params = params;
    }
}
