/*
 * Settings for HttpManager, built through the nested Builder; HttpManager reads the
 * package-private fields.
 */
package com.dallavan.opbaselib.http;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Settings of HttpManager: base URL, interceptors, body type and debug logging.
 */
public class HttpConfig {

    /**
     * Each constant carries the media type that HttpManager gives the JSON body.
     */
    public enum DataType {
        JSON("application/json; charset=utf-8");

        public final String mediaType;

        DataType(String mediaType) {
            this.mediaType = mediaType;
        }
    }

    final String baseUrl;
    final List<Interceptor> interceptors;
    final DataType dataType;
    final boolean debug;

    private HttpConfig(Builder builder) {
        baseUrl = builder.baseUrl;
        interceptors = builder.interceptors;
        dataType = builder.dataType;
        debug = builder.debug;
    }

    public static class Builder {
        private String baseUrl;
        private final List<Interceptor> interceptors = new ArrayList<>();
        /**
         * JSON is the default, so only baseUrl must be set; debug defaults to false and the
         * interceptor list starts empty.
         */
        private DataType dataType = DataType.JSON;
        private boolean debug;

        /**
         * HttpManager.init adds the interceptors to OkHttp in this order, and the first one added
         * runs first.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        /**
         * Joined to each request's url by plain string concatenation, so it must end where the
         * paths begin.
         */
        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder dataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
