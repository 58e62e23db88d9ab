/*
 * Holds the same six values that WxPayClient.WxPayRequest takes, named in lower case.
 */
package com.dallavan.paylib.model;

/**
 * 调起微信支付的参数
 */
public class WxTradeInfo {
    public String appid;
    public String partnerid;
    public String noncestr;
    public String timestamp;
    public String prepayid;
    public String sign;
}
