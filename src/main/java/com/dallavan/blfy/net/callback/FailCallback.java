/*
 * Callback interface that receives a numeric code and a message when a request fails.
 */
package com.dallavan.blfy.net.callback;

/**
 * <p>内容摘要: 请求返回失败</p>
 */
public interface FailCallback {
    void onFail(int code, String msg);
}
