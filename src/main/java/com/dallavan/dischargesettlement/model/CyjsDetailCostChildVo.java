/*
 * One cost line with its name, unit price, quantity (kept as text) with its unit, and subtotal.
 */
package com.dallavan.dischargesettlement.model;

/**
 * One cost line of a discharge cost category.
 */
public class CyjsDetailCostChildVo {

    public String costName;
    public double costUnitPrice;
    public String costQuantity;
    public String costUnit;
    public double costSubtotal;
}
