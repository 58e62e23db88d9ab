/*
 * Holds only the order's id, as a public string.
 */
package com.dallavan.pay.model;

/**
 * A drug delivery order of a cloud visit.
 */
public class DrugOrderVo {
    public String orderId;
}
