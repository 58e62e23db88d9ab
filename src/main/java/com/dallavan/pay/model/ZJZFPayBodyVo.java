/*
 * Extends ZJZFBodyVo with two order identifiers, orderId and orderIdOutter.
 */
package com.dallavan.pay.model;

import com.dallavan.paylib.model.pay.ZJZFBodyVo;

public class ZJZFPayBodyVo extends ZJZFBodyVo {
    public String orderId;
    public String orderIdOutter;
}
