/*
 * Pairs a copy content's code with its display name.
 */
package com.dallavan.blfy.model;

/**
 * A copy content of an application.
 */
public class BlfyParamCopyVo {
    public String copyContentCode;
    public String copyContentName;
}
