/*
 * Holds the guide code as one mutable static int shared by every reader; it starts at 1.
 */
package com.dallavan.zhenqu;

/**
 * Settings of the indoor guide: the guide code that the modules ask the navigation settings for
 * (1: the way to the department where the visit takes place).
 */
public class ZhenquConfig {

    public static int guideCode = 1;
}
