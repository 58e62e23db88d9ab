/*
 * Plain holder of a recipient's name, mobile number and address.
 */
package com.dallavan.blfy.model;

/**
 * The address the copies are sent to.
 */
public class BlfyAddressVo {
    public String name;
    public String mobile;
    public String address;
}
