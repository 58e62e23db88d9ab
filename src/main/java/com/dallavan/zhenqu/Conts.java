package com.dallavan.zhenqu;

/**
 * Constants of the indoor guide.
 */
public class Conts {

    /**
     * The guide code asked for in JKCS mode (the way to the department).
     */
    public static final String GUIDE_JKCS = "1";
}
