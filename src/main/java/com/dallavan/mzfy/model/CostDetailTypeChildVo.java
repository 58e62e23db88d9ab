/*
 * Item row with dosage unit, frequency and usage as text, and its fee as a double.
 */
package com.dallavan.mzfy.model;

/**
 * 门诊费用明细中的单个项目
 */
public class CostDetailTypeChildVo {
    public String itemName;
    public String itemNumber;
    public String dosageUnit;
    public String frequency;
    public String usage;
    public double totalFee;
}
