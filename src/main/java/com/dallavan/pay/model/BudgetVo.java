/*
 * Bare value holder: public fields and no methods; payAmount is a double.
 */
package com.dallavan.pay.model;

/**
 * The pre-settlement of selected fees: the amount to pay and the numbers the payment refers to.
 */
public class BudgetVo {
    public double payAmount;
    public String paymentBudgetNumber;
    public String invoiceNumber;
}
