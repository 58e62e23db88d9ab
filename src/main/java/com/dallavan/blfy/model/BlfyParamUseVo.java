/*
 * Pairs a copy use's code with its display name.
 */
package com.dallavan.blfy.model;

/**
 * A copy use of an application.
 */
public class BlfyParamUseVo {
    public String copyUseCode;
    public String copyUseName;
}
