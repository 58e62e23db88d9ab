/*
 * Callback that `VideoSdkInitializer` invokes once its initialization retries are exhausted.
 */
package com.dallavan.video_base.listener;

public interface SdkInitFailedListener {
    void sdkInitFailed();
}
