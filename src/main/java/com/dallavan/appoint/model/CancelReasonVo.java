/*
 * Pairs a cancellation reason's text with whether the user has selected it.
 */
package com.dallavan.appoint.model;

/**
 * A reason offered for cancelling an appointment.
 */
public class CancelReasonVo {
    public String reason;
    public boolean isSelect;
}
