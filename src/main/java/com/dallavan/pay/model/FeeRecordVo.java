/*
 * Keeps one fee's number and type code behind plain getters and setters, with no other logic.
 */
package com.dallavan.pay.model;

/**
 * A fee sent with the pre-settlement request.
 */
public class FeeRecordVo {
    private String feeNo;
    private String feeTypeCode;

    public String getFeeNo() {
        return feeNo;
    }

    public void setFeeNo(String feeNo) {
        this.feeNo = feeNo;
    }

    public String getFeeTypeCode() {
        return feeTypeCode;
    }

    public void setFeeTypeCode(String feeTypeCode) {
        this.feeTypeCode = feeTypeCode;
    }
}
