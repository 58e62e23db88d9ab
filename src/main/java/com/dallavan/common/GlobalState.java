/*
 * Both fields start as null and 0 and change only when callers assign them.
 */
package com.dallavan.common;

/**
 * Session values shared with the operation-search module.
 */
public class GlobalState {
    public static String token;
    public static int operationFlag;
}
