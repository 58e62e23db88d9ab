package com.dallavan.paylib.model.pay;

/**
 * 远程服务药品订单支付参数的基类
 */
public class YZSGHBodyVo extends PayBodyVo {
}
