/*
 * Exception holding a business status code and message; getMessage returns the public message
 * field.
 */
package com.dallavan.paylib.net.result;

/**
 * 后台返回的不符合业务上预期的状态码.
 *
 */

public class BizException extends Exception {
    @Override
    public String getMessage() {
        return message;
    }

    public int code;
    public String message;

}
