package com.tencent.trtc;

/**
 * Stand-in for Tencent TRTC's TRTCCloudDef: the room parameters and constants the app uses.
 */
public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
    }
}
