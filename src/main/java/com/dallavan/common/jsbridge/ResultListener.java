/*
 * Single-method listener that receives a callback id string.
 */
package com.dallavan.common.jsbridge;

public interface ResultListener {
    void onResult(String callbackId);
}
