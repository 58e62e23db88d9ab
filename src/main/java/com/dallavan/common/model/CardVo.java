/*
 * All fields are text and null until filled, except isSelected, which starts false and is set when
 * the user picks the card.
 */
package com.dallavan.common.model;

/**
 * A hospital card found for a patient, which the user may pick to bind.
 */
public class CardVo {
    public String patientCode;
    public String patientMedicalCardNumber;
    public String patientMedicalCardType;
    public String patientMedicalCardName;
    public String patientNature;
    public String platformMpi;
    public boolean isSelected;
}
