package com.dallavan.blfy.listener;

/**
 * 无返回值的回调
 */
public interface VoidCallback {
    /**
     * Called when the copy module logs out, after its screens are told to close.
     */
    void onVoid();
}
