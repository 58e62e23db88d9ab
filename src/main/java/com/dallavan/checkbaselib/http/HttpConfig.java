/*
 * Holds the settings shared by every HttpRequestBuilder request, built once through the nested
 * Builder and handed to HttpRequestBuilder.init. The fields are final and package-visible, so only
 * classes of this package read them after build. A setting the builder never received stays null,
 * or false for encrypt, and the request code reads handler, baseUrl and dataType without a check.
 */
package com.dallavan.checkbaselib.http;

import com.dallavan.checkbaselib.http.handler.ResponseHandler;

/**
 * Settings of HttpRequestBuilder: the handler of responses, the base URL that request paths are
 * appended to, the body format and the encrypt flag.
 */
public class HttpConfig {

    public enum DataType {
        /**
         * This media type becomes the Content-Type of each request body; JSON is the only format
         * offered.
         */
        JSON("application/json; charset=utf-8");

        final String mediaType;

        DataType(String mediaType) {
            this.mediaType = mediaType;
        }
    }

    final ResponseHandler handler;
    final String baseUrl;
    final DataType dataType;
    final boolean encrypt;

    /**
     * Copies the builder's values once, so later calls on the same Builder do not change a config
     * already built.
     */
    private HttpConfig(Builder builder) {
        handler = builder.handler;
        baseUrl = builder.baseUrl;
        dataType = builder.dataType;
        encrypt = builder.encrypt;
    }

    public static class Builder {
        private ResponseHandler handler;
        private String baseUrl;
        private DataType dataType;
        private boolean encrypt;

        public Builder handler(ResponseHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder dataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder encrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        /**
         * Every call returns a new config from the values set so far.
         */
        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
