/*
 * Order body for BLFY payments; it adds only caseHistoryId to PayBodyVo.
 */
package com.dallavan.paylib.model.pay;

/**
 * 病历复印
 */
public class BLFYBodyVo extends PayBodyVo {
    public String caseHistoryId;
}
