package com.dallavan.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * One request to the backend: its route path, headers, params (query, form or JSON body, in
 * the order sent) and the user of its token.
 */
public class Call {

    public final String path;
    public final JSONObject params = new JSONObject(true);
    /**
     * The arguments of a gateway call, sent as a JSON array body.
     */
    public final JSONArray args = new JSONArray();
    public JSONObject user;
    /**
     * The envelope's msg for a success, when the endpoint has one to tell.
     */
    public String msg;
    /**
     * The request body as sent (a multipart upload is read from here).
     */
    public final byte[] body;
    private final HttpExchange exchange;

    Call(String path, HttpExchange exchange) throws IOException {
        this.path = path;
        this.exchange = exchange;
        putForm(exchange.getRequestURI().getRawQuery());
        body = read(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && text.startsWith("[")) {
            args.addAll(JSON.parseArray(text));
        } else if (type != null && type.contains("json") && !text.isEmpty()) {
            params.putAll(JSON.parseObject(text, Feature.OrderedField));
        } else if (type != null && type.contains("x-www-form-urlencoded")) {
            putForm(text);
        }
    }

    /**
     * The header value, URL-decoded as the app encodes it.
     */
    public String header(String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? null : decode(value);
    }

    public String param(String name) {
        return params.getString(name);
    }

    /**
     * The param's value; an error answer when it is missing or empty.
     */
    public String require(String name) throws ApiError {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, name + "不能为空");
        }
        return value;
    }

    private void putForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
