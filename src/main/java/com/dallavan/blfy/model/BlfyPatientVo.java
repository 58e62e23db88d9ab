package com.dallavan.blfy.model;

/**
 * The patient a copy application is made for.
 */
public class BlfyPatientVo {
    public String patientName;
    public int patientIdentityCardType;
    public String patientIdentityCardNumber;
    public String patientTelephone;
}
