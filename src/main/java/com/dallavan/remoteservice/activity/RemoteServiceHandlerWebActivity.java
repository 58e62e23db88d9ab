package com.dallavan.remoteservice.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.chat.activity.BasePayWebActivity;
import com.dallavan.chat.helper.ChatManager;
import com.dallavan.chat.model.H5PayInfoVo;
import com.dallavan.common.family.FamilyMatchListener;
import com.dallavan.common.family.FamilyMatcher;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.paylib.callback.PayCallback;
import com.dallavan.paylib.model.pay.PayBodyVo;
import com.dallavan.paylib.model.pay.ZXWZBodyVo;
import com.dallavan.remoteservice.R;
import com.dallavan.remoteservice.model.DrugOrderBodyVo;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/remoteservice/RemoteServiceWebActivity")
public class RemoteServiceHandlerWebActivity extends BasePayWebActivity {
    public H5PayInfoVo payInfo;
    public String consultId;
    private boolean isDrugPay;
    @Autowired(name = "remoteBusType")
    int remoteBusType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean handleUri(Uri uri) {
        // Links are matched by prefix in this order. Returning true reports the link as handled
        // natively and false reports it unhandled.
        if (uri.toString().startsWith("app://queryOnlinePay")) {
            // The result of handlePayQuery is passed on, so a missing param or a zero amount
            // reports this link as unhandled.
            return handlePayQuery(uri);
        } else if (uri.toString().startsWith("app://queryOnlineIM")) {
            openOnlineIM(uri, false);
            return true;
        } else if (uri.toString().startsWith("app://medicalAgainIM")) {
            openOnlineIM(uri, true);
            return true;
        } else if (uri.toString().startsWith("app://toQueryOnlineList")) {
            ARouter.getInstance()
                    .build("/remoteservice/MyConsultationRecordActivity")
                    .navigation();
            finish();
            return true;
        } else if(uri.toString().startsWith("app://drugPay")) {
            // isDrugPay is set before parsing so that getPayBody, getExtralJsonStr and the result
            // pages take the drug branch; it stays true for the rest of this activity's life.
            // Unlike the online payment link, this one is reported as handled even when
            // handlePayQuery returns false.
            isDrugPay=true;
            handlePayQuery(uri);
            return true;
        }else if (uri.toString().startsWith("app://dallavan?com_dallavan_app_business_type=9")) {
            String idcard=uri.getQueryParameter("idCard");
            FamilyMatcher matcher=new FamilyMatcher(this);
            // Navigation happens only inside the match callback, while the link is reported as
            // handled at once, before any match arrives.
            matcher.queryByIdcard(idcard, new FamilyMatchListener() {
                @Override
                public void onFamilyMatched(FamilyVo nowFamilyVo) {
                    ARouter.getInstance()
                            .build("/pay/PayHomeActivity")
                            .withBoolean("isCloud", true)
                            .withParcelable("inputFamilyVo", nowFamilyVo)
                            .navigation();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected String getHospitalCode() {
        // Prefers the hospital code from the payment info and falls back to the base class value
        // when payInfo is null or its code is empty.
        if (payInfo != null && !TextUtils.isEmpty(payInfo.hospitalCode)) {
            return payInfo.hospitalCode;
        }
        return super.getHospitalCode();
    }

    @Override
    protected String getPayType() {
        // Only the non-empty values among payType and pacid go into the JSON object. For example,
        // payType "1" with no pacid gives {"payType":"1"}, and neither value gives null.
        Map<String, String> map=new HashMap<>();
        if(!TextUtils.isEmpty(payInfo.payType)){
            map.put("payType",payInfo.payType);
        }
        if(!TextUtils.isEmpty(payInfo.pacid)){
            map.put("pacid",payInfo.pacid);
        }
        return map.isEmpty()?null:JSONObject.toJSONString(map);
    }

    @Override
    protected PayBodyVo getPayBody() {
        // For a consultation, the body is parsed as ZXWZBodyVo and its consultId is kept in the
        // field for the retry URL built on failure. For a drug payment, the body is parsed as
        // DrugOrderBodyVo.
        if(!isDrugPay){
            ZXWZBodyVo bodyVo=JSON.parseObject(payInfo.body, ZXWZBodyVo.class);
            consultId=bodyVo.consultId;
            return bodyVo;
        }else{
            return JSON.parseObject(payInfo.body, DrugOrderBodyVo.class);
        }
    }

    @Override
    protected String getExtralJsonStr() {
        // Drug payments send the merchant number and name as extra JSON; other payments use the
        // base class value.
        if(isDrugPay){
            JSONObject extral=new JSONObject();
            extral.put("merchantNo",payInfo.merchantNo);
            extral.put("merchantName",payInfo.merchantName);
            return extral.toJSONString();
        }
        return super.getExtralJsonStr();
    }

    private boolean handlePayQuery(Uri uri) {
        String params = uri.getQueryParameter("param");
        LogUtils.error("params--->",params);
        // When parsing yields no object, the link is reported unhandled and no payment starts.
        payInfo = JSON.parseObject(params, H5PayInfoVo.class);
        if (payInfo == null) {
            return false;
        }
        mAmount=payInfo.amt;
        // A zero amount also stops before payment and reports the link unhandled.
        if(mAmount==0){
            return false;
        }
        // Both callback branches open a result page on this same route and then finish this one.
        // The page content is chosen by isDrugPay. The consultation failure page links back to the
        // confirm page using the consultId field.
        doPay(mAmount, new PayCallback() {
            @Override
            public void onPayConfirmed() {
                if(isDrugPay){
                    ARouter.getInstance()
                            .build("/remoteservice/RemoteServiceWebActivity")
                            .withString("url", H5PageUrls.getPayResultUrl("ok", "查看我的购药记录", "/orderHistory/index"))
                            .navigation();
                }else{
                    ARouter.getInstance()
                            .build("/remoteservice/RemoteServiceWebActivity")
                            .withString("url", H5PageUrls.getPayResultUrl("ok", "查看我的问诊记录", "app://toQueryOnlineList"))
                            .navigation();
                }

                finish();
            }

            @Override
            public void onPayNotConfirmed(String resultCode, String resultMessage) {
                if(isDrugPay){
                    ARouter.getInstance()
                            .build("/remoteservice/RemoteServiceWebActivity")
                            .withString("url", H5PageUrls.getPayResultUrl("fail", "返回", "/orderHistory/index"))
                            .navigation();
                }else{
                    ARouter.getInstance()
                            .build("/remoteservice/RemoteServiceWebActivity")
                            .withString("url", H5PageUrls.getPayResultUrl("fail", "重新支付", "/queryOnline/confirmPay?cid=" + consultId))
                            .navigation();
                }
                finish();
            }
        });
        return true;
    }

    private void openOnlineIM(Uri uri, boolean medicalAgain) {
        // The id is read from the link's own query, separate from the consultId field. An empty id
        // shows a toast and opens nothing.
        String consultId = uri.getQueryParameter("consultId");
        if (TextUtils.isEmpty(consultId)) {
            ToastUtil.show("consultId为空");
            return;
        }
        ChatManager.gotoChatRoom(consultId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        TextView menuActionView = (TextView) menu.findItem(R.id.item_common).getActionView();
        menuActionView.setText("关闭");
        // The action labelled "关闭" finishes the page directly.
        ClickUtil.setOnClickListener(menuActionView, v -> closePage(v));
        return super.onCreateOptionsMenu(menu);
    }

    private void closePage(View view) {
        finish();
    }
}
