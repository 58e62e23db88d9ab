/*
 * Parsed server reply; code 200 alone counts as success.
 */
package com.dallavan.common.network;

class ApiResult {
    int code;
    String data;
    String message;
    String properties;

    boolean isSuccess() {
        return this.code == 200;
    }
}
