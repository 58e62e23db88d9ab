/*
 * Callback interface that receives a status code, a data string and a message on success.
 */
package com.dallavan.blfy.net.callback;

/**
 * <p>内容摘要: 请求返回成功</p>
 */
public interface SuccessCallback {
    void onSuccess(String statusCode, String data, String msg);
}
