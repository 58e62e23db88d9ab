/*
 * Base screen for paying an amount. onCreate sets the layout and lets the subclass build its
 * views, then configures the pay library from the logged-in session, initialises the Wx pay client
 * and binds the pay-type picker with the subclass's hospital code and channel. doPay reads the
 * picked type, applies the session config again, builds a new PayProcessor from the subclass's pay
 * body and session data, and hands the call to it. Subclasses supply the layout, views, channel
 * and body. onDestroy releases the shared Wx client.
 */
package com.dallavan.basepay.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.basepay.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.util.UrlConfig;
import com.dallavan.paylib.PayConfig;
import com.dallavan.paylib.UserType;
import com.dallavan.paylib.pay.wx.WxPayClient;
import com.dallavan.paylib.callback.PayCallback;
import com.dallavan.paylib.callback.PayResultListener;
import com.dallavan.paylib.model.pay.PayBodyVo;
import com.dallavan.paylib.pay.PayExecutor;
import com.dallavan.paylib.pay.PayProcessor;
import com.dallavan.paylib.view.PayTypeLayout;

public abstract class BasePayActivity extends BaseActivity implements PayExecutor {

    /**
     * Rebuilt on every doPay call, so it carries the pay type and body that are current at that
     * moment.
     */
    protected PayExecutor payProcessor;//支付处理器
    protected PayTypeLayout payTypeLayout;
    protected double payAmount;//支付金额

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before setupPayTypeLayout, so a subclass can settle its hospital code
        // there before the picker reads it. The findViewById calls in both only find views after
        // this layout is set.
        setContentView(getLayoutId());
        initViews();
        // The result is ignored here. doPay calls initPaySdk again and stops if the user is not
        // logged in.
        initPaySdk();
        WxPayClient.init(getApplication());
        setupPayTypeLayout();
    }

    protected void setupPayTypeLayout() {
        payTypeLayout = findViewById(R.id.pay_channel_layout);
        // The picker is optional. Without it getPayType returns null and doPay shows the "choose a
        // pay method" toast instead of paying.
        if (payTypeLayout != null) {
            payTypeLayout.init(getHospitalCode(), getPayChannel(), getExtraInfo());
        }
    }

    protected String getExtraInfo() {
        return null;
    }

    protected String getPayType() {
        return payTypeLayout != null ? payTypeLayout.getPayType() : null;
    }

    /**
     * 支付渠道
     */
    protected abstract String getPayChannel();

    protected String getHospitalCode() {
        return UserSession.getLoginUser().getHospitalCode();
    }

    protected abstract PayBodyVo buildPayBody();

    @Override
    public void doPay(double amount, @Nullable PayResultListener resultListener, PayCallback payCallback) {

        String payType = getPayType();
        if (payType == null) {
            Toast.makeText(this, "请选择支付方式", Toast.LENGTH_LONG).show();
            return;
        }

        // Applies the session token and serial number again right before paying, so a login change
        // since onCreate is picked up.
        if (!initPaySdk()) {
            return;
        }

        payProcessor = new PayProcessor.Builder(this)
                .setHospitalCode(getHospitalCode())
                .setBody(buildPayBody())
                .setMobile(UserSession.getMobile())
                .setPayTypeJson(payType)
                .setName(UserSession.getLoginUser().realname)
                .build();
        payProcessor.doPay(amount, resultListener, payCallback);
    }

    /**
     * Wraps doPay with a listener that only shows a toast: a fixed text on success, the message on
     * failure. Navigation is left to the given PayCallback.
     */
    public void payAndNotify(double amount, PayCallback payCallback) {
        doPay(amount, new PayResultListener() {
            @Override
            public void onPaySucceed() {
                ToastUtil.show("支付成功");
            }

            @Override
            public void onPayFailed(String msg) {
                ToastUtil.show(msg);
            }
        }, payCallback);
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the client that onCreate initialised.
        WxPayClient.getInstance().release();
    }

    protected boolean initPaySdk() {
        if (UserSession.isLogin()) {
            PayConfig.setToken(UserSession.getLoginUser().token);
            PayConfig.setSerialNumber(UserSession.getLoginUser().sn);
            PayConfig.setUserType(UserType.HLWYY);
            // The pay library's base URL is the service URL with a trailing slash added.
            PayConfig.setBaseUrl(UrlConfig.getBaseServiceUrl() + "/");
            PayConfig.setTestMode(true);
            PayConfig.init(getApplication());
            return true;
        } else {
            ToastUtil.show("请重新登录");
            return false;
        }
    }
}
