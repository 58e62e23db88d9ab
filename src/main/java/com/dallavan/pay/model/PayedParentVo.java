/*
 * Groups invoiceList under one card number; isSelected is a plain flag with no logic here.
 */
package com.dallavan.pay.model;

import java.util.List;

/**
 * The paid invoices on one medical card.
 */
public class PayedParentVo {
    public String patientMedicalCardNumber;
    public boolean isSelected;
    public List<PayedVo> invoiceList;
}
