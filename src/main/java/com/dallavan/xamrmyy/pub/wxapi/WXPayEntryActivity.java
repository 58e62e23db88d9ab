/*
 * Receives WeChat Pay results. Each intent, whether from creation or from reuse, goes to a WeChat
 * API created with the pay client's app id. Pay responses are forwarded to the WxPayResultEvent
 * singleton before the activity closes.
 */
package com.dallavan.xamrmyy.pub.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dallavan.paylib.pay.wx.WxPayClient;
import com.dallavan.paylib.pay.wx.callback.WxPayResultEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WxPayClient.getInstance().getAppId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay-command responses are forwarded and close the activity; other types are ignored
        // and leave it open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayResultEvent.getInstance().handleResult(baseResp);
            finish();
        }
    }

}
