/*
 * Static shared state: whether the floating video window is showing, and the video view whose
 * surface that window displays.
 */
package com.dallavan.hlwyy.video_tencent_demo;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 用于保存视频小窗口是否正在展示
 * 以及需要进行展示的videoview
 */
public class FloatingVideoHolder {

    public static boolean windowShowing = false;

    public static TXCloudVideoView videoView;

}
