/*
 * Classifies one prescription by its string type code and names it. Every check compares strings,
 * so a null or unknown code matches nothing.
 */
package com.dallavan.healthrecord.model;

import java.util.List;

/**
 * 一张处方: 类型(1 西药, 2 中成药, 3 中草药)及其药品
 */
public class PrescriptionDetailGroupVo {
    public String prescriptionType;
    public List<PrescriptionDetailChildVo> prescriptionDrugList;

    public boolean isWesternOrChineseDrug() {
        return "1".equals(prescriptionType) || "2".equals(prescriptionType);
    }

    public boolean isHerbalDrug() {
        return "3".equals(prescriptionType);
    }

    /**
     * For example, "2" gives 中成药处方, and any other code, null included, gives the empty string.
     */
    public String getPrescriptionTypeName() {
        if ("1".equals(prescriptionType)) {
            return "西药处方";
        } else if ("2".equals(prescriptionType)) {
            return "中成药处方";
        } else if ("3".equals(prescriptionType)) {
            return "中草药处方";
        }
        return "";
    }
}
