package com.dallavan.pay.model;

/**
 * A drug delivery order that is not yet paid.
 */
public class DrugOrderVo {
    public String orderId;
}
