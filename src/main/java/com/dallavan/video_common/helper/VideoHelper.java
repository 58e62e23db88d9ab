/*
 * Takes the logged-in user into a video meeting: it queries the meeting information, reports the
 * connection status to the server, then joins through the video SDK, initializing the SDK first if
 * needed. Control runs queryMeetingInfo, then updateMeetingStatus, then joinMeeting; when the SDK
 * is not yet initialized it goes through initSdk, whose success listener calls joinMeeting. The
 * requests, the parsed meeting info and the built MeetingVo are fields shared by these steps. The
 * activity's loading dialog is shown at the start and dismissed on each failure path.
 */
package com.dallavan.video_common.helper;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.hlwyy.video_tencent_demo.TencentVideoService;
import com.dallavan.video_base.VideoSdkInitializer;
import com.dallavan.video_base.listener.SdkInitFailedListener;
import com.dallavan.video_base.listener.SdkInitSuccessListener;
import com.dallavan.video_base.model.MeetingVo;
import com.dallavan.video_common.model.MeetingInfoVo;

public class VideoHelper {

    private BaseLoadingActivity mActivity;

    /**
     * Both request objects are created once and reused on later calls, so the dialog's cancel
     * action can reach them.
     */
    private HttpRequest mQueryMeetingInfoTask;
    private HttpRequest mUpdateStatusTask;
    private MeetingInfoVo mMeetingInfoVo;
    private MeetingVo mMeetingVo;
    private VideoSdkInitializer mVideoService;

    public VideoHelper(BaseLoadingActivity baseActivity) {
        mActivity = baseActivity;
        initVideoService();
    }

    private void initVideoService() {
        //初始化视频实例
        mVideoService = new TencentVideoService(mActivity);
        mVideoService.setSuccessListener(new SdkInitSuccessListener() {
            @Override
            public void sdkInitSuccess() {
                // Reached after initSdk; mMeetingVo has already been filled by the status update's
                // success handler.
                joinMeeting();
            }
        });
        mVideoService.setFailureListener(new SdkInitFailedListener() {
            @Override
            public void sdkInitFailed() {
                mActivity.dismissLoadingDialog();
                ToastUtil.show("sdk初始化失败");
            }
        });
    }

    /**
     * 查询视频相关信息
     */
    public void queryMeetingInfo() {
        if (mQueryMeetingInfoTask == null) {
            mQueryMeetingInfoTask = new HttpRequest();
        }
        // Cancelling the loading dialog cancels the query and, once it exists, the status update
        // request.
        mActivity.showLoadingDialog(() -> {
            mQueryMeetingInfoTask.cancel();
            if (mUpdateStatusTask != null) {
                mUpdateStatusTask.cancel();
            }
        });
        mQueryMeetingInfoTask.setUrl("auth/videoMeeting/queryInformation")
                .setType(HttpRequest.RequestType.JSON)
                .addParam("uid", UserSession.getLoginUser().id)
                .onSuccess((rewriteCode, responseString, obj) -> {
                    // A null parse result stops the flow with an error toast.
                    mMeetingInfoVo = JSON.parseObject(responseString, MeetingInfoVo.class);
                    if (mMeetingInfoVo == null) {
                        ToastUtil.show("视频相关信息查询失败");
                        mActivity.dismissLoadingDialog();
                        return;
                    }
                    // The flow continues only when the meeting info allows joining; otherwise the
                    // user is told the doctor has stopped calling.
                    if (mMeetingInfoVo.canJoinMeeting()) {
                        updateMeetingStatus();
                    }
                    else {
                        ToastUtil.show("医生已停止呼叫");
                        mActivity.dismissLoadingDialog();
                    }
                })
                .onFail((rewriteCode, msg) -> {
                    ToastUtil.show(msg);
                    mActivity.dismissLoadingDialog();
                })
                .execute(mActivity);
    }

    /**
     * 修改会议接入状态
     */
    private void updateMeetingStatus() {
        if (mUpdateStatusTask == null) {
            mUpdateStatusTask = new HttpRequest();
        }
        mUpdateStatusTask.setUrl("auth/videoMeeting/updateStatus")
                .setType(HttpRequest.RequestType.JSON)
                .addParam("uid", mMeetingInfoVo.userId)
                .addParam("meetingId", mMeetingInfoVo.meetingId)
                .addParam("connectStatus", 1)
                .onSuccess((rewriteCode, responseString, obj) -> {
                    // The MeetingVo is built before either branch, because joinMeeting and initSdk
                    // both read mMeetingVo.
                    mMeetingVo = getMeetingVo();
                    // An SDK that is already initialized joins directly; otherwise initialization
                    // runs first and its success listener joins.
                    if (mVideoService.isInitialized()) {
                        joinMeeting();
                    }
                    else {
                        initVideoSDK();
                    }
                })
                .onFail((rewriteCode, msg) -> {
                    ToastUtil.show(msg);
                    mActivity.dismissLoadingDialog();
                })
                .execute(mActivity);
    }

    /**
     * Reuses one MeetingVo and overwrites each field it sets from the latest meeting info, mapping
     * doctor and patient names onto the SDK model; the user joins as a non-sponsor with an empty
     * doctor avatar URL.
     */
    private MeetingVo getMeetingVo() {
        if (mMeetingVo == null) {
            mMeetingVo = new MeetingVo();
        }
        mMeetingVo.meetingId = mMeetingInfoVo.meetingId;
        mMeetingVo.docName = mMeetingInfoVo.doctorName;
        mMeetingVo.docHeaderUrl = "";
        mMeetingVo.uid = mMeetingInfoVo.userId;
        mMeetingVo.displayName = mMeetingInfoVo.patientName;
        mMeetingVo.isSponsor = false;
        mMeetingVo.joinUserId = mMeetingInfoVo.joinUserId;
        mMeetingVo.joinToken = mMeetingInfoVo.joinToken;
        return mMeetingVo;
    }

    /**
     * 初始化视频SDK
     */
    private void initVideoSDK() {
        mVideoService.initSdk(mMeetingVo);
    }

    /**
     * 加入视频会议房间
     */
    private void joinMeeting() {
        // Passes the current mMeetingVo, so it depends on updateMeetingStatus having succeeded
        // first.
        mVideoService.onMeetingReady(mMeetingVo);
    }
}
