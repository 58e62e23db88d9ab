/*
 * Callback interface with one no-argument refresh hook, held by DischargeConfig.
 */
package com.dallavan.dischargemedication.callback;

public interface Refreshable {
    void refresh();
}
