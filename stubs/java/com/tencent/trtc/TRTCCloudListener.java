package com.tencent.trtc;

import android.os.Bundle;

/**
 * Stand-in for Tencent TRTC's TRTCCloudListener (the callbacks the app overrides).
 */
public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onEnterRoom(long elapsed) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onExitRoom(int reason) {
    }
}
