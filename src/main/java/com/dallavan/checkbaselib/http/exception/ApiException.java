/*
 * A checked exception carrying the message that request failures show to the user, with an
 * optional cause.
 */
package com.dallavan.checkbaselib.http.exception;

/**
 * The failure of a request as the callers see it, with a message fit to show.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
