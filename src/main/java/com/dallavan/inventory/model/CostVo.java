/*
 * A cost category holding its line items and an expanded flag for its list row.
 */
package com.dallavan.inventory.model;

import java.util.List;

/**
 * 一类住院费用(如药费、检查费)及其明细
 */
public class CostVo {
    public String chargeName;
    public double amount;
    public boolean isExpanded;
    public List<CostDetailVo> costList;
}
