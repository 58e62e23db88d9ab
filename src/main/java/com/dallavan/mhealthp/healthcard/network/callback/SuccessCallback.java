/*
 * Callback that receives a successful response's status, data and message strings.
 */
package com.dallavan.mhealthp.healthcard.network.callback;

public interface SuccessCallback {
    void onSuccess(String status, String data, String msg);
}
