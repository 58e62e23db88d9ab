/*
 * A fee category with its items, its total and an expand flag for its list row.
 */
package com.dallavan.mzfy.model;

import java.util.List;

/**
 * 门诊费用明细: 一个费用类别及其项目
 */
public class CostDetailTypeGroupVo {
    public String feeTypeName;
    public double totalFee;
    public boolean isExpand;
    public List<CostDetailTypeChildVo> details;
}
