/*
 * Patient details and cost totals for the detailed bill, with getters that turn raw fields into
 * display text.
 */
package com.dallavan.dischargesettlement.model;

import android.text.TextUtils;

import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.StringUtils;

import java.util.List;

public class CyjsDetailInfoVo {

    public String hospitalCode;
    public String inHospitalRecordNumber;
    public String patientAge;
    public String patientIdentityCardNumber;
    public String patientIdentityCardType;
    public String patientName;
    public String patientSex;
    public double totalCost;
    public double ownExpenseCost;
    public double medicalExpensesCost;
    public List<CyjsDetailCostGroupVo> mainCostList;

    public String getAge() {
        // Appends "岁" to a non-empty age; null or empty gives "".
        return !TextUtils.isEmpty(patientAge) ? StringUtils.joinWithoutSpace(patientAge, "岁") : "";
    }

    public String getSex() {
        // "1" maps to 男 and "2" to 女; any other value, including null, gives 未知.
        return "1".equals(patientSex) ? "男" : "2".equals(patientSex) ? "女" : "未知";
    }

    public String getTotalCost() {
        return PriceFormatUtils.formatPrice(totalCost, 16, 16).toString();
    }

    /**
     * Formats ownExpenseCost, not a field named deposit.
     */
    public String getDepositCost() {
        return PriceFormatUtils.formatPrice(ownExpenseCost, 16, 16).toString();
    }

    public String getMedicalExpensesCost() {
        return PriceFormatUtils.formatPrice(medicalExpensesCost, 16, 16).toString();
    }
}
