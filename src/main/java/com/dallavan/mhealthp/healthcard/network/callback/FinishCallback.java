/*
 * Callback with no arguments, signalling that a request has finished.
 */
package com.dallavan.mhealthp.healthcard.network.callback;

public interface FinishCallback {
    void onFinish();
}
