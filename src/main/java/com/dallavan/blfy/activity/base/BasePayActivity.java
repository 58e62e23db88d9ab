/*
 * Base screen for paying. onCreate sets the content view from getLayoutId, runs the subclass's
 * initView, starts PayManager with the Application, then binds the pay type view so a selection
 * can be read later. doPay reads that selection, builds a PayProcessor from BlfyConfig values and
 * the subclass's getPayBody, and hands the payment to it. pay wraps doPay with toast feedback.
 * onDestroy releases PayManager, pairing with the init in onCreate.
 */
package com.dallavan.blfy.activity.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.R;
import com.dallavan.paylib.callback.PayCallback;
import com.dallavan.paylib.callback.PayResultListener;
import com.dallavan.paylib.model.pay.PayBodyVo;
import com.dallavan.paylib.pay.PayExecutor;
import com.dallavan.paylib.pay.PayProcessor;
import com.dallavan.paylib.pay.manager.PayManager;
import com.dallavan.paylib.view.PayTypeLayout;

/**
 * 支付基类
 */
public abstract class BasePayActivity extends BlfyBaseActivity implements PayExecutor {
    protected PayTypeLayout payTypeLayout;
    private PayExecutor activePayer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and setupPayLayout, which look up views in it.
        setContentView(getLayoutId());
        initView();

        //初始化Application
        PayManager.init(getApplication());

        setupPayLayout();
    }

    /**
     * 设置支付方式布局
     */
    protected void setupPayLayout() {
        payTypeLayout = findViewById(R.id.pay_channel_layout);
        // Layouts without R.id.pay_channel_layout leave payTypeLayout null, so doPay then only
        // shows a toast and never pays.
        if (payTypeLayout != null) {
            payTypeLayout.init(getChannelId(), getPayDescription(), null);
        }
    }

    /**
     * 获取支付方式
     *
     * @return 可能为空
     */
    private String getSelectedPayType() {
        return payTypeLayout != null ? payTypeLayout.getPayType() : null;
    }

    protected String getChannelId() {
        return BlfyConfig.getInstance().getHospitalCode();
    }

    @Override
    public void doPay(double payMoney, @Nullable PayResultListener listener, PayCallback callback) {
        String type = getSelectedPayType();
        // A null type means there is no pay view or no choice was made, so nothing is built or
        // charged.
        if (type == null) {
            Toast.makeText(this, "请选择支付方式", Toast.LENGTH_LONG).show();
            return;
        }

        // A fresh PayProcessor is built on each call and kept in activePayer, replacing the
        // previous one.
        activePayer = new PayProcessor.Builder(this)
                .setHospitalCode(getChannelId())
                .setBody(getPayBody())
                .setMobile(BlfyConfig.getInstance().getMobile())
                .setPayTypeJson(type)
                .setName(BlfyConfig.getInstance().getUserName())
                .build();
        // When BlfyConfig.isEnabled() is true the amount sent is 0.01, whatever payMoney holds;
        // otherwise payMoney passes through unchanged.
        activePayer.doPay(BlfyConfig.getInstance().isEnabled() ? 0.01 : payMoney, listener, callback);
    }

    /**
     * 立即支付
     *
     * @param money    支付金额
     * @param callback 支付结果回调
     */
    public void pay(double money, PayCallback callback) {
        // This listener only shows toasts; the caller's callback is passed on untouched.
        doPay(money, new PayResultListener() {

            @Override
            public void onPaySucceed() {
                ToastUtil.show("支付成功");
            }

            @Override
            public void onPayFailed(String msg) {
                ToastUtil.show(msg);
            }
        }, callback);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract PayBodyVo getPayBody();

    protected abstract String getPayDescription();

    @Override
    public void onDestroy() {
        super.onDestroy();
        PayManager.getInstance().release();
    }
}
