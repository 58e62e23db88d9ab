/*
 * Parsed server reply; only code 200 counts as success.
 */
package com.dallavan.blfy.net;

/**
 * 网络数据返回统一处理
 */
class ApiResponse {
    int code;
    String message;
    String data;
    String properties;

    boolean isSuccess() {
        return code == 200;
    }
}
