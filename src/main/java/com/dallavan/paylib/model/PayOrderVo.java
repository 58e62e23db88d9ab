/*
 * Holds the backend's new order: tradeNo names the trade, and the other strings carry the data
 * that launches a channel.
 */
package com.dallavan.paylib.model;

/**
 * 后台创建的支付订单：支付宝、微信用 tradeInfo，健康支付用 appPayUrl、developerId、sign、encryptData
 */
public class PayOrderVo {
    public String tradeNo;
    public String tradeInfo;
    public String appPayUrl;
    public String developerId;
    public String sign;
    public String encryptData;
}
