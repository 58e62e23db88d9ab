package com.dallavan.pay.model;

/**
 * The decoction cost of herbal prescriptions: unit price, its unit and the amount.
 */
public class BoilDrugCostVo {
    public String price;
    public String unit;
    public double amount;

    /**
     * Joins price and unit with no separator, so "5.00" and "/dose" give "5.00/dose"; a null part
     * prints as "null".
     */
    public String getPrice() {
        return price + unit;
    }
}
