package com.dallavan.blfy.listener;

import com.dallavan.blfy.callback.BaseCallback;

/**
 * The result arrives as a BaseCallback. It has one method, so lambdas fit.
 */
public interface PayResultCallback {
    void onPayResult(BaseCallback result);
}
