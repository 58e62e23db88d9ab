package com.dallavan.operationsearch.listener;

/**
 * 手术查询页面退出监听
 */
public interface DismissListener {
    /**
     * 手术查询页面退出触发
     */
    void onDismiss();
}
