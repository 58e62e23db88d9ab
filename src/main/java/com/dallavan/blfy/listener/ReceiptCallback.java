package com.dallavan.blfy.listener;

import com.dallavan.blfy.callback.PatientCallback;

/**
 * Asks the host for a patient; the host answers through the PatientCallback.
 */
public interface ReceiptCallback {
    void requestPatient(PatientCallback callback);
}
