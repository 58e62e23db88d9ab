/*
 * Pairs a delivery mode's code with its display name.
 */
package com.dallavan.blfy.model;

/**
 * A delivery mode.
 */
public class BlfySendTypeVo {
    public String deliveryModeCode;
    public String deliveryModeName;
}
