/*
 * Callback interface with one no-argument reload hook, returned by DischargeConfig.
 */
package com.dallavan.dischargemedication.callback;

public interface Reloadable {

    void reload();
}
