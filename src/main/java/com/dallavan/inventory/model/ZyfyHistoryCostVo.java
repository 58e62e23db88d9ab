/*
 * Plain record of one stay's total fee, dates and department, with status as a numeric code.
 */
package com.dallavan.inventory.model;

/**
 * 一次住院的费用概要(历史住院费用列表的一行)
 */
public class ZyfyHistoryCostVo {
    public String inHospitalRecordNumber;
    public String inHospitalRecordCode;
    public String departmentName;
    public String inDate;
    public String outDate;
    public int status;
    public double totalFee;
}
