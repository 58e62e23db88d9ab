/*
 * Bill data for one stay, filled from the server's answer, with a day-by-day list of CostDateVo
 * and a category list of CostVo.
 */
package com.dallavan.inventory.model;

import java.util.List;

/**
 * 住院费用清单: 住院概要, 按日费用(costDateList) 或按类型汇总(mainCostList)
 */
public class InventoryVo {
    public String patientName;
    public String departmentName;
    public String inHospitalRecordCode;
    public String inDate;
    public String outDate;
    public int inDays;
    public String settleType;
    public double totalFee;
    public double totalBalance;
    public double selfFee;
    public double medicalExpensesCost;
    public List<CostDateVo> costDateList;
    public List<CostVo> mainCostList;
}
