package com.dallavan.blfy.listener;

import com.dallavan.blfy.callback.AddressCallback;

/**
 * The implementer is handed an AddressCallback. It has one method, so a lambda fits.
 */
public interface OrderCallback {
    void onOrder(AddressCallback callback);
}
