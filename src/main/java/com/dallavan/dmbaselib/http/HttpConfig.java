/*
 * Immutable settings for HttpManager, built with the nested Builder: the provider that makes the
 * OkHttp client, the base URL, the request body type and the debug switch. The fields are
 * package-private so HttpManager reads them directly.
 */
package com.dallavan.dmbaselib.http;

import com.dallavan.dmbaselib.http.provider.impl.DefaultHttpProvider;

/**
 * Settings of HttpManager: client provider, base URL, body type and debug logging.
 */
public class HttpConfig {

    public enum BodyType {
        JSON("application/json; charset=utf-8");

        /**
         * HttpManager parses this content type string into the OkHttp MediaType of each request
         * body.
         */
        public final String mediaType;

        BodyType(String mediaType) {
            this.mediaType = mediaType;
        }
    }

    final DefaultHttpProvider provider;
    final String baseUrl;
    final BodyType bodyType;
    final boolean debug;

    private HttpConfig(Builder builder) {
        provider = builder.provider;
        baseUrl = builder.baseUrl;
        bodyType = builder.bodyType;
        debug = builder.debug;
    }

    public static class Builder {
        private DefaultHttpProvider provider;
        private String baseUrl;
        /**
         * JSON is the default. provider and baseUrl stay null unless set, and HttpManager.init
         * needs the provider.
         */
        private BodyType bodyType = BodyType.JSON;
        private boolean debug;

        public Builder provider(DefaultHttpProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder bodyType(BodyType bodyType) {
            this.bodyType = bodyType;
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
