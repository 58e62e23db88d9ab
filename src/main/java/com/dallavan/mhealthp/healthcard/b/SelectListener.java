package com.dallavan.mhealthp.healthcard.b;

/**
 * 各种选择回调;
 *
 */
public interface SelectListener {
    /**
     * Called when the health card home screen is destroyed; carries no value.
     */
    void onExit();
}
