package com.dallavan.checkappointment.a;

/**
 * 事件回调
 *
 */
public interface ActionCallback {
    /**
     * 调用回调事件
     */
    void execute();
}
