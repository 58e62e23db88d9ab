/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass each incoming intent to the WeChat
 * API, which calls back onResp. A response of type 19 is read as a mini-program launch result. An
 * extMsg of approveSuccess posts an AuthCertificateEvent on the default EventBus, anything else
 * shows a failure toast, and the activity closes in both cases.
 */
package com.dallavan.xamrmyy.pub.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信相关Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            // Other response types are ignored and leave the activity open.
            if (baseResp.getType() == 19) {
                WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
                if ("approveSuccess".equals(launchMiniProgramResp.extMsg)) {
                    EventBus.getDefault().post(new Event<>("AuthCertificateEvent", 1));
                } else {
                    ToastUtil.show("auth failed");
                }
                finish();
            }
        }
    }

}
