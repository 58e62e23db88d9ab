/*
 * Generic envelope for pay-service replies: a code, two message fields and a payload typed T.
 */
package com.dallavan.paylib.model;

/**
 * 支付服务返回的数据外壳：数据在 data 或 body 中
 */
public class BaseHttpResultVo<T> {
    public int code;
    public String message;
    public String msg;
    public T data;
    public T body;
}
