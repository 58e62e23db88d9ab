/*
 * Success callback that `VideoSdkInitializer` stores for its subclasses to invoke.
 */
package com.dallavan.video_base.listener;

public interface SdkInitSuccessListener {
    void sdkInitSuccess();
}
