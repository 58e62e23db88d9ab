/*
 * Callback with no arguments, fired to request or signal a refresh.
 */
package com.dallavan.mhealthp.healthcard.b;

/**
 * 各种刷新回调
 */
public interface RefreshListener {
    void onRefresh();
}
