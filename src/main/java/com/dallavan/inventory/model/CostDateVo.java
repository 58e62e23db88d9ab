/*
 * A day's cost categories, plus a flag for whether its row is expanded.
 */
package com.dallavan.inventory.model;

import java.util.List;

/**
 * 一天的住院费用
 */
public class CostDateVo {
    public String costDate;
    public double totalCost;
    public boolean isExpanded;
    public List<CostVo> mainCostList;
}
