package com.dallavan.paylib.model.pay;

/**
 * 支付业务参数的基类，下单时作为 body 发送
 */
public class PayBodyVo {
}
