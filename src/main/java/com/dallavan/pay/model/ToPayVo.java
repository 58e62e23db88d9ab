/*
 * Groups the waiting bills under one card; the card type is an int code while the card number is
 * text.
 */
package com.dallavan.pay.model;

import java.util.List;

/**
 * The bills waiting for payment on one medical card.
 */
public class ToPayVo {
    public String patientMedicalCardNumber;
    public int patientMedicalCardType;
    public List<ToPayMergingItemVo> mergingItems;
}
