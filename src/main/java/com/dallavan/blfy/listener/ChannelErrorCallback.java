/*
 * Reports a channel error message to the host together with a MarkerCallback.
 */
package com.dallavan.blfy.listener;

import com.dallavan.blfy.callback.MarkerCallback;

public interface ChannelErrorCallback {
    void onChannelError(String errorMsg, MarkerCallback callback);
}
