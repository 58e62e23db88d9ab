/*
 * Checked exception holding a message for display and the underlying cause, which may be null.
 */
package com.dallavan.http.exception;

/**
 * The failure of a request as the callers see it: network, HTTP status or server error code.
 */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
