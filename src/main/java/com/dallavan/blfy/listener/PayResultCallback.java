/*
 * Delivers a payment result to the host as a BaseCallback.
 */
package com.dallavan.blfy.listener;

import com.dallavan.blfy.callback.BaseCallback;

public interface PayResultCallback {
    void onPayResult(BaseCallback result);
}
