/*
 * Bean with one property, ehealthCode, read and written through its getter and setter.
 */
package com.dallavan.mhealthp.healthcard.model;

/**
 * The QR code of an issued health card, as a base64 image.
 */
public class CardQrcodeVo {
    private String ehealthCode;

    public String getEhealthCode() {
        return ehealthCode;
    }

    public void setEhealthCode(String ehealthCode) {
        this.ehealthCode = ehealthCode;
    }
}
