/*
 * Public fields only: piece is a double, drugType is an int code, and the rest are strings.
 */
package com.dallavan.pay.model;

/**
 * One line of the express cost query: where to, by which carrier, what kind of drug and how many pieces.
 */
public class SysBillingRuleVo {
    public String cityCode;
    public String deliveryModeCode;
    public int drugType;
    public String hospitalCode;
    public String moduleId;
    public double piece;
    public String provinceCode;
}
