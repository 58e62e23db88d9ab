/*
 * Single-method callback interface whose method takes no arguments.
 */
package com.dallavan.common.network.callback;

public interface OnFinishCallback {
    void onFinish();
}
