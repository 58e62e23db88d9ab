/*
 * Runs a one-to-one TRTC video call. Once camera, audio and storage permissions are granted, it
 * reads the room parameters from the launching intent, wires the control buttons and enters the
 * room through the shared TRTCCloud instance. The inner RoomListener receives SDK callbacks and
 * drives the rest: it starts local audio and preview once the room is entered, swaps views when a
 * remote user's video appears or leaves, and finishes the activity when the room is exited.
 * Hanging up or pressing back only finishes the activity; onDestroy then exits the room and
 * detaches the listener.
 */
package com.dallavan.hlwyy.video_tencent_demo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dallavan.video_base.holder.EmptyHolder;
import com.tencent.liteav.TXLiteAVCode;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class TencentVideoJoinActivity extends AppCompatActivity {

    private String TAG = TencentVideoJoinActivity.class.getSimpleName();
    private TXCloudVideoView localVideoView;

    private RoomListener roomListener;
    private TRTCCloud trtcCloud;         // TRTC SDK 实例对象
    private TRTCCloudDef.TRTCParams trtcParams;  // TRTC SDK 视频通话房间进入所必须的参数
    private int sdkAppId,roomId;
    private String userId,userSig,remoteUserId;
    private ImageView cameraButton,micButton,hangUpButton,backButton;

    /**
     * Tracks whether local audio is being sent; starts true because onEnterRoom calls
     * startLocalAudio.
     */
    private boolean micEnabled = true;
    /**
     * Starts true to match the front camera opened in onEnterRoom and is flipped on every
     * switchCamera, so later preview restarts reopen the camera in use.
     */
    private boolean frontCamera = true;
    private TXCloudVideoView remoteVideoView;
    private boolean exitRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_video_join);

        // Nothing is set up until the permissions are granted. On grant, initView must run before
        // initTrtcCloud because it fills sdkAppId, userId, userSig and roomId, which enterRoom
        // copies into the room parameters. On denial the activity shows a toast and closes.
        AndPermission.with(this)
                .requestCode(10)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                        "android.permission.VIBRATE", "android.permission.RECORD_AUDIO")
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        initView();
                        initTrtcCloud();
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Toast.makeText(TencentVideoJoinActivity.this,"相关权限未打开",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .start();
    }

    /**
     * 初始化TRTC SDK并设置回调，然后进入房间
     */
    private void initTrtcCloud(){
        // The weakly holding listener is attached to the SDK singleton before entering the room so
        // the enter-room result reaches it.
        roomListener = new RoomListener(this);
        trtcCloud = TRTCCloud.sharedInstance(this);
        trtcCloud.setListener(roomListener);
        enterRoom();
    }

    /**
     * 进入视频通话房间
     */
    private void enterRoom() {
        trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = sdkAppId;
        trtcParams.userId = userId;
        trtcParams.userSig= userSig;
        trtcParams.roomId = roomId;
        // The outcome arrives asynchronously in RoomListener.onEnterRoom or onError.
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }


    /**
     * 读取房间参数并初始化view
     */
    private void initView(){
        Intent intent = this.getIntent();
        // Missing extras leave the ints at 0 and the strings null; enterRoom passes these on
        // unchecked.
        sdkAppId = intent.getIntExtra("sdkAppId",0);
        userId = intent.getStringExtra("userId");
        userSig = intent.getStringExtra("userSig");
        roomId = intent.getIntExtra("roomId",0);

        localVideoView = findViewById(R.id.txVideoView_me);
        remoteVideoView = findViewById(R.id.txVideoView_other);

        micButton = findViewById(R.id.trtc_iv_mic);
        hangUpButton = findViewById(R.id.video_hang_up);
        cameraButton = findViewById(R.id.trtc_iv_camera);
        backButton = findViewById(R.id.trtc_ib_back);

        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the state before the flip: with the mic on, audio stops
                // and the disabled icon shows, then micEnabled becomes false.
                if (micEnabled){
                    trtcCloud.stopLocalAudio();
                }else {
                    trtcCloud.startLocalAudio();
                }
                micButton.setImageResource(micEnabled ? R.drawable.mic_disable : R.drawable.mic_enable);
                micEnabled = !micEnabled;
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the mic, the icon reflects the camera state before frontCamera is
                // flipped.
                trtcCloud.switchCamera();
                cameraButton.setImageResource(frontCamera ? R.drawable.trtc_ic_camera_front : R.drawable.trtc_ic_camera_back);
                frontCamera = !frontCamera;
            }
        });
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing leads to onDestroy, which exits the room; the back button takes the
                // same path.
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        remoteVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void exitRoom(){
        if (trtcCloud != null){
            trtcCloud.exitRoom();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Posts an EmptyHolder event on the default EventBus before leaving the room, notifying
        // any subscribers to that event type.
        EventBus.getDefault().post(new EmptyHolder());
        exitRoom();
        if (trtcCloud!=null){
            // Detaching the listener stops further SDK callbacks into this destroyed activity.
            trtcCloud.setListener(null);
        }
        trtcCloud = null;
        trtcCloud.destroySharedInstance();
    }

    /**
     * Receives TRTC callbacks and reaches the activity through a weak reference; callbacks that
     * read it return early or do nothing once it has been cleared.
     */
    class RoomListener extends TRTCCloudListener {

        private WeakReference<TencentVideoJoinActivity> activityWeakReference;
        public RoomListener(TencentVideoJoinActivity activity){
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG,"sdk callback onError");
            TencentVideoJoinActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            Log.d(TAG,"onError: " + errMsg + "[" + errCode + "]");
            // A failed room entry triggers exitRoom; the SDK's onExitRoom callback below then
            // finishes the activity.
            if (errCode == TXLiteAVCode.ERR_ROOM_ENTER_FAIL) {
                activity.exitRoom();
            }
        }

        @Override
        public void onEnterRoom(long elapsed) {
            TencentVideoJoinActivity activity = activityWeakReference.get();
            if (activity != null) {
                Toast.makeText(activity,"加入房间成功",Toast.LENGTH_SHORT).show();
                // Before any remote video arrives, the local camera preview, front camera first,
                // is shown in remoteVideoView; the three call buttons become visible only now.
                trtcCloud.startLocalAudio();
                trtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                trtcCloud.startLocalPreview(true,remoteVideoView);
                cameraButton.setVisibility(View.VISIBLE);
                micButton.setVisibility(View.VISIBLE);
                hangUpButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {

            TencentVideoJoinActivity activity = activityWeakReference.get();
            Log.d(TAG,userId + "开启视频采集");
            // Recorded on every video change, whether video became available or not; cleared again
            // in onRemoteUserLeaveRoom.
            remoteUserId = userId;
            if (activity != null) {
                if (available){
                    // When remote video starts, the local preview is restarted in remoteVideoView
                    // with the current camera and the remote stream renders in localVideoView;
                    // when it stops, only the remote view is stopped.
                    trtcCloud.setRemoteViewFillMode(userId,TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    trtcCloud.stopLocalPreview();
                    trtcCloud.startLocalPreview(frontCamera,remoteVideoView);
                    trtcCloud.startRemoteView(userId,localVideoView);
                }else {
                    trtcCloud.stopRemoteView(userId);
                }
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String s, int i) {
            Log.d(TAG,s + "离开房间");
            if (remoteUserId!=null && remoteUserId.equals(s)) {
                remoteUserId = null;
            }
            // On leave, the remote stream is stopped and the local preview moves to
            // localVideoView, regardless of which user left.
            trtcCloud.stopRemoteView(s);
            trtcCloud.stopLocalPreview();
            trtcCloud.startLocalPreview(frontCamera,localVideoView);
        }

        @Override
        public void onRemoteUserEnterRoom(String s) {
            Log.d(TAG,s + "进入房间");
        }

        @Override
        public void onExitRoom(int i) {
            TencentVideoJoinActivity activity = activityWeakReference.get();
            // Reached after exitRoom; finishing here closes the screen when the exit came from a
            // failed entry.
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
