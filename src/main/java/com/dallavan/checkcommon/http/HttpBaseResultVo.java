/*
 * Envelope of every answer: code, msg, and the payload as JSON text in data or body.
 */
package com.dallavan.checkcommon.http;

/**
 * The envelope of the module's answers: code (1 or 200 on success), the payload in data (or in
 * body), and the message.
 */
public class HttpBaseResultVo {

    public int code;
    public String data;
    public String body;
    public String msg;

    public String getMsg() {
        return msg;
    }
}
