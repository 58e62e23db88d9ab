/*
 * fastjson fills these fields. data stays as raw JSON text, so callers parse it a second time into
 * their own type.
 */
package com.dallavan.common.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The reply envelope: code (200 for success), data as JSON text, and the message (msg or
 * message).
 */
public class BaseHttpResultVo {
    public int code;
    public String data;
    /**
     * Either key in the reply fills this field.
     */
    @JSONField(alternateNames = {"msg", "message"})
    public String message;
}
