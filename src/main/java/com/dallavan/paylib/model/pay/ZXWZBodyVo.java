/*
 * Order body for ZXWZ payments, identified only by consultId.
 */
package com.dallavan.paylib.model.pay;

/**
 * 在线问诊
 */
public class ZXWZBodyVo extends PayBodyVo {
    public String consultId;
}
