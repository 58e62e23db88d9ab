package com.dallavan.blfy.listener;

import com.dallavan.blfy.callback.PatientCallback;

/**
 * Implementations receive a PatientCallback. It has one method, so it is usable as a lambda.
 */
public interface ReceiptCallback {
    void onReceipt(PatientCallback callback);
}
