/*
 * Callback that receives a request failure's numeric code and message.
 */
package com.dallavan.mhealthp.healthcard.network.callback;

public interface FailureCallback {
    void onFail(int failCode, String failMsg);
}
