/*
 * Pairs a pay mode's code with its display name.
 */
package com.dallavan.blfy.model;

/**
 * A pay mode.
 */
public class BlfyPayTypeVo {
    public String payModeCode;
    public String payModeName;
}
