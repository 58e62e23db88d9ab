package com.dallavan.mhealthp.healthcard.b;

/**
 * 各种选择回调;
 *
 */
public interface SelectListener {
    /**
     * Called after a choice is made; carries no selected value.
     */
    void onSelect();
}
