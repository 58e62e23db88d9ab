/*
 * One selectable pay method as the backend lists it; PayTypeLayout shows payTypeName as the button
 * label.
 */
package com.dallavan.paylib.model;

/**
 * 支付方式
 */
public class PayTypeVo {
    public String payType;
    public String pacid;
    public String payTypeName;
}
