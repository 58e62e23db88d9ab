/*
 * Checked exception that an IParser throws to fail the request stream with a message.
 */
package com.dallavan.http.exception;

/**
 * A server answer that the parser refuses (an error code of the envelope), with its message.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
