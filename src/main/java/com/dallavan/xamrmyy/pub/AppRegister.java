/*
 * Broadcast receiver that, for each broadcast it receives, creates a WeChat API handle and
 * registers the app under the app id held by the WeChat pay client.
 */
package com.dallavan.xamrmyy.pub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallavan.paylib.pay.wx.WxPayClient;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信相关注册
 */
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(WxPayClient.getInstance().getAppId());
    }
}
