package com.dallavan.dischargemedication.config;

/**
 * Picks which header set DischargeConfig's request handler adds.
 */
public enum UserType {
    HWLYY,
    JKCS;
}
