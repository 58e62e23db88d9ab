/*
 * A plain carrier whose public fields are filled by name from the page's request; it holds no
 * logic.
 */
package com.dallavan.chat.model;

/**
 * The payment an H5 page asks for through app://queryOnlinePay or app://drugPay.
 */
public class H5PayInfoVo {
    public double amt;
    public String body;
    public String hospitalCode;
    public String merchantName;
    public String merchantNo;
    public String pacid;
    public String payType;
}
