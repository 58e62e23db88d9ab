/*
 * Bridges the shared video layer to the TRTC call screen. It stores the SDK info once a usable app
 * key arrives and reports success or failure to the inherited listeners. On a ready meeting it
 * launches TencentVideoJoinActivity with the room parameters, or shows a toast if no SDK info was
 * stored.
 */
package com.dallavan.hlwyy.video_tencent_demo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dallavan.video_base.VideoSdkInitializer;
import com.dallavan.video_base.model.MeetingVo;
import com.dallavan.video_base.model.SDKInfoVo;

public class TencentVideoService extends VideoSdkInitializer {

    private Context context;
    private SDKInfoVo sdkInfo = null;

    public TencentVideoService(Context context){
        this.context = context;
    }

    @Override
    public boolean isInitialized() {
        return sdkInfo != null && !sdkInfo.appKey.equals("");
    }

    @Override
    public void onSdkInfoReceived(SDKInfoVo sdkInfo, MeetingVo meetingVo) {
        // On failure any previously stored sdkInfo is kept, so isInitialized may still return true
        // afterwards.
        if (sdkInfo != null && !sdkInfo.appKey.equals("")){
            this.sdkInfo = sdkInfo;
            Log.d("TencentVideoService","sdk初始化完成");
            if (successListener!=null){
                successListener.sdkInitSuccess();
            }
        }else {
            Log.d("TencentVideoService","sdk初始化失败");
            if (failureListener != null){
               failureListener.sdkInitFailed();
            }
        }
    }

    @Override
    public void onMeetingReady(MeetingVo meetingVo) {
        if (isInitialized()) {
            Intent intent = new Intent(context, TencentVideoJoinActivity.class);
            // appKey and meetingId must be numeric strings, since Integer.valueOf throws
            // NumberFormatException otherwise; the extra keys match those read in
            // TencentVideoJoinActivity.initView.
            intent.putExtra("sdkAppId", Integer.valueOf(sdkInfo.appKey));
                    intent.putExtra("userId",meetingVo.joinUserId);
                    intent.putExtra("userSig", meetingVo.joinToken);
                    intent.putExtra("roomId", Integer.valueOf(meetingVo.meetingId));
                    context.startActivity(intent);
        }else {
            Toast.makeText(context,"SDK初始化失败，无法进入视频",Toast.LENGTH_SHORT).show();
        }
    }
}
