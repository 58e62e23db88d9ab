package com.dallavan.checkappointment.a;

/**
 * 回调
 *
 */
public interface SimpleCallback {
    /**
     * 执行回调
     */
    void execute();
}
