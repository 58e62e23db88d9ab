package com.dallavan.backend;

/**
 * An answer other than success: the server writes {code, msg} with this code and message.
 */
public class ApiError extends Exception {

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
