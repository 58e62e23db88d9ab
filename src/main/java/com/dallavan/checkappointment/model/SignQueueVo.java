/*
 * Holds the queue position of a signed-in booking as text: the number the patient holds and the
 * number being called now, both kept exactly as set.
 */
package com.dallavan.checkappointment.model;

/**
 * Queue of a signed-in booking: the patient's number and the number being called.
 */
public class SignQueueVo {

    private String serialNumber;
    private String currentNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCurrentNumber() {
        return currentNumber;
    }

    public void setCurrentNumber(String currentNumber) {
        this.currentNumber = currentNumber;
    }
}
