/*
 * Callback with no arguments, fired when the user confirms something.
 */
package com.dallavan.mhealthp.healthcard.b;

/**
 * 各种确定回调
 */
public interface ConfirmListener {
    void onConfirm();
}
