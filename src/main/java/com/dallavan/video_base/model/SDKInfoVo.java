/*
 * A single public field that holds the app key taken from the init data.
 */
package com.dallavan.video_base.model;

/**
 * The video SDK's init data from video/meeting/getInitSDKInfo.
 */
public class SDKInfoVo {
    public String appKey;
}
