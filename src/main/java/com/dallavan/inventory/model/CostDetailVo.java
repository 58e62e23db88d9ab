/*
 * A cost line item with its quantity formatted for display.
 */
package com.dallavan.inventory.model;

/**
 * 住院费用明细项目
 */
public class CostDetailVo {
    public String costName;
    public double costUnitPrice;
    public String costQuantity;
    public String costUnit;
    public double costSubtotal;

    /**
     * Quantity "2" with unit "box" gives "x2box"; a null unit is left out.
     */
    public String getNumber() {
        return "x" + costQuantity + (costUnit == null ? "" : costUnit);
    }
}
