/*
 * Opens a WeChat mini program page through the WeChat OpenSDK, showing a toast instead when WeChat
 * is not installed on the device.
 */
package com.dallavan.common.util.h5url;

import android.util.Log;
import android.widget.Toast;

import com.dallavan.baselib.util.AppContext;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MiniProgramLauncher {

    public static String  miniProgramUserNameMain="YOUR_MINI_PROGRAM_ID_MAIN";
    public static String  miniProgramUserNameAlt="YOUR_MINI_PROGRAM_ID_ALT";

    /**
     * 微信小程序跳转
     */
    public static void launchMiniProgram(String userName, String miniProgramPath) {
        IWXAPI miniApi = WXAPIFactory.createWXAPI(AppContext.getContext(), "YOUR_WECHAT_APP_ID");
        if (!miniApi.isWXAppInstalled()) {
            Toast.makeText(AppContext.getContext(), "没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 小程序原始 ID
        req.path = miniProgramPath;  //拉起后的页面
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        Log.e("miniProgramPath-->", req.path);
        // The boolean result of sendReq is not checked, so the caller gets no sign of whether the
        // request was delivered.
        miniApi.sendReq(req);
    }
}
