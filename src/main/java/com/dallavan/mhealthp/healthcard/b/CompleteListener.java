/*
 * Callback with no arguments, fired when some operation completes.
 */
package com.dallavan.mhealthp.healthcard.b;

/**
 * 各种完成回调
 *
 */
public interface CompleteListener {
    void onComplete();
}
