package com.dallavan.blfy.listener;

/**
 * 无返回值的回调
 */
public interface VoidCallback {
    /**
     * No arguments and no result, so any lambda of the form () -> {} fits.
     */
    void onVoid();
}
