package com.dallavan.operationsearch.listener;

/**
 * 退出手术查询模块时的监听
 */
public interface ActionListener {
    /**
     * 手术查询首页销毁时调用
     */
    void onExit();
}
