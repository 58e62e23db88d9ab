/*
 * Holds only the message text; no cause is kept, so callers get the text alone.
 */
package com.dallavan.opbaselib.http.exception;

/**
 * The failure of a request as callers see it (network, HTTP status or the server's error code),
 * with a message fit to show.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
