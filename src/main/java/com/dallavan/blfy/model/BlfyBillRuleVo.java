/*
 * Carries a single unit price as a double.
 */
package com.dallavan.blfy.model;

/**
 * The billing rule of copies.
 */
public class BlfyBillRuleVo {
    public double unitPrice;
}
