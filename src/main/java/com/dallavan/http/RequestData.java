/*
 * A mutable pair of header and param maps that HttpClient.send turns into the request; it keeps
 * the maps it is given without copying them.
 */
package com.dallavan.http;

import java.util.Map;

/**
 * Headers and params of one request, as the params processor hands them back.
 */
public class RequestData {

    public Map<String, String> headers;
    public Map<String, Object> params;

    public RequestData(Map<String, String> headers, Map<String, Object> params) {
        this.headers = headers;
        this.params = params;
    }
}
