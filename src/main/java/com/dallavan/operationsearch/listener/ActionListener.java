package com.dallavan.operationsearch.listener;

/**
 * 动作监听
 */
public interface ActionListener {
    /**
     * 手术查询页面的动作监听
     */
    void onAction();
}
