package com.dallavan.checkappointment.a;

/**
 * 退出检查预约模块时的回调
 *
 */
public interface SimpleCallback {
    /**
     * 检查预约首页销毁时调用
     */
    void onExit();
}
