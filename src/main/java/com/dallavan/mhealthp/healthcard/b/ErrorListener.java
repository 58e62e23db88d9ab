package com.dallavan.mhealthp.healthcard.b;

/**
 * 各种错误回调
 */
public interface ErrorListener {
    /**
     * Called on logout; carries no detail.
     */
    void onLogout();
}
