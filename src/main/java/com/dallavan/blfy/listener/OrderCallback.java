package com.dallavan.blfy.listener;

import com.dallavan.blfy.callback.AddressCallback;

/**
 * Asks the host for a delivery address; the host answers through the AddressCallback.
 */
public interface OrderCallback {
    void requestAddress(AddressCallback callback);
}
