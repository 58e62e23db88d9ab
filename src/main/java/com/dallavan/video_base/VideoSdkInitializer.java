/*
 * Base class for video SDK setup. `initSdk` first requires every `VideoConfig` value, skips the
 * work when the subclass reports it is already initialized, and otherwise requests init info with
 * the app id, sp id and secret. A parsed `SDKInfoVo` goes to the subclass through
 * `onSdkInfoReceived`. A null parse or a request failure triggers a retry, and once retries run
 * out the failure listener is called. `onMeetingReady` and `successListener` are left for
 * subclasses to use.
 */
package com.dallavan.video_base;

import com.alibaba.fastjson.JSON;
import com.dallavan.video_base.listener.SdkInitFailedListener;
import com.dallavan.video_base.listener.SdkInitSuccessListener;
import com.dallavan.video_base.model.MeetingVo;
import com.dallavan.video_base.model.SDKInfoVo;
import com.dallavan.video_base.network.ApiRequest;

public abstract class VideoSdkInitializer {
    private ApiRequest httpRequest;
    protected SdkInitSuccessListener successListener;
    protected SdkInitFailedListener failureListener;
    /**
     * One budget per instance that is never restored: with 10, there are at most 11 requests in
     * total before `sdkInitFailed`, across every `initSdk` call on this object.
     */
    private int retryCount = 10;

    public void initSdk(MeetingVo meeting) {
        // A missing setting is a hard error thrown to the caller, not a reported failure, so
        // `VideoConfig` must be filled in before the first call.
        if (!isEmpty(findMissingConfig())) {
            throw new RuntimeException("please check video config!");
        }
        if (isInitialized()) {
            return;
        }
        // Created once and reused by every retry and later call; `release` cancels this same
        // object.
        if (httpRequest == null) {
            httpRequest = new ApiRequest();
        }
        httpRequest
                .setUrl("video/meeting/getInitSDKInfo")
                .setAppId(VideoConfig.getInstance().getAppId())
                .setSpId(VideoConfig.getInstance().getSpId())
                .setSecret(VideoConfig.getInstance().getSecret())
                .addParam("appId", VideoConfig.getInstance().getAppId())
                .setSuccessListener((code, result, msg) -> onInitResponse(meeting, code, result, msg))
                .setFailListener((code, msg) -> onInitError(meeting, code, msg))
                .execute();
    }

    private void onInitResponse(MeetingVo meeting, String code, String result, String msg) {
        SDKInfoVo sdkInfo = JSON.parseObject(result, SDKInfoVo.class);
        if (sdkInfo != null) {
            onSdkInfoReceived(sdkInfo, meeting);
        } else {
            retryInit(meeting);
        }
    }

    private void onInitError(MeetingVo meeting, int code, String msg) {
        retryInit(meeting);
    }

    public void release() {
        if (httpRequest != null) {
            httpRequest.cancel();
        }
    }

    // Retries while attempts remain, then reports the failure
    private void retryInit(MeetingVo meeting) {
        if (retryCount > 0) {
            retryCount--;
            // Each retry goes back through `initSdk`, so the config and `isInitialized` checks run
            // again, and a retry stops early if the subclass became initialized meanwhile.
            this.initSdk(meeting);
        } else {
            if (failureListener != null) {
                failureListener.sdkInitFailed();
            }
        }
    }

    public abstract void onMeetingReady(MeetingVo meeting);

    public abstract void onSdkInfoReceived(SDKInfoVo sdkInfo, MeetingVo meeting);

    public abstract boolean isInitialized();

    // Returns the key of the first missing config value, or an empty string if all are set
    private String findMissingConfig() {
        // The checks run in the order URL, app id, sp id, secret; the URL is required even though
        // the request built here doesn't pass it.
        if (isEmpty(VideoConfig.getInstance().getHttpUrl())) {
            return "videoHttpUrl";
        }
        if (isEmpty(VideoConfig.getInstance().getAppId())) {
            return "videoAppId";
        }
        if (isEmpty(VideoConfig.getInstance().getSpId())) {
            return "videoSpId";
        }
        if (isEmpty(VideoConfig.getInstance().getSecret())) {
            return "videoSecret";
        }
        return "";
    }

    private boolean isEmpty(CharSequence str) {
        // Only null or zero length counts as empty, so a value of spaces passes.
        return str == null || str.length() == 0;
    }

    public void setSuccessListener(SdkInitSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(SdkInitFailedListener failureListener) {
        this.failureListener = failureListener;
    }

}
