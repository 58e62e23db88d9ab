/*
 * Immutable settings for HttpClient, filled through the nested Builder and read by HttpClient.init
 * and send through package-private fields.
 */
package com.dallavan.http;

import com.dallavan.http.converter.impl.DefaultConverter;

import okhttp3.Interceptor;

/**
 * Settings of HttpClient: base URL, body converter and content type, interceptor, debug logging.
 */
public class HttpConfig {

    /**
     * Each constant carries the media type string that the converter hands to OkHttp; JSON is the
     * only one.
     */
    public enum ContentType {
        JSON("application/json; charset=utf-8");

        public final String mediaType;

        ContentType(String mediaType) {
            this.mediaType = mediaType;
        }
    }

    final String baseUrl;
    final DefaultConverter converter;
    final Interceptor interceptor;
    final boolean debug;
    final ContentType contentType;

    /**
     * Copies every builder value once, so changing the builder afterwards does not alter a config
     * that is already built.
     */
    private HttpConfig(Builder builder) {
        baseUrl = builder.baseUrl;
        converter = builder.converter;
        interceptor = builder.interceptor;
        debug = builder.debug;
        contentType = builder.contentType;
    }

    /**
     * No setting has a default. Converter and contentType must both be set because send uses them
     * without a null check. A null interceptor is skipped, and debug defaults to false.
     */
    public static class Builder {
        private String baseUrl;
        private DefaultConverter converter;
        private Interceptor interceptor;
        private boolean debug;
        private ContentType contentType;

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setConverter(DefaultConverter converter) {
            this.converter = converter;
            return this;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setContentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
