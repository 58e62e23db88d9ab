/*
 * Exception carrying an integer code and a separately assigned message field that getMessage
 * returns instead of the cause's message.
 */
package com.dallavan.paylib.net.error;

/**
 * http错误或者解析错误
 *
 */

public class ApiException extends Exception{
    public ApiException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int code;
    public String message;




}
