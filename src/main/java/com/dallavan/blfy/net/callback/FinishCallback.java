/*
 * Callback interface invoked with no arguments once a request has ended.
 */
package com.dallavan.blfy.net.callback;

/**
 * <p>内容摘要: 请求结束</p>
 */
public interface FinishCallback {
    void onFinish();
}
