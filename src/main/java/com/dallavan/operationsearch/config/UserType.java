/*
 * Selects signing and endpoints: HWLYY signs requests, and JKCS sends a token header.
 */
package com.dallavan.operationsearch.config;

/**
 * 用户类型
 */
public enum UserType {
    HWLYY,
    JKCS
}
