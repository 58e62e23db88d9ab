/*
 * Copies errCode and errStr out of a WeChat BaseResp and turns them into a success flag and a
 * message for the user.
 */
package com.dallavan.paylib.pay.channel.wechat;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付结果：errCode 为 0 时支付成功
 */
public class WxPayResult {

    private final int errCode;
    private final String errStr;

    public WxPayResult(BaseResp resp) {
        errCode = resp.errCode;
        errStr = resp.errStr;
    }

    public boolean isSucceed() {
        return errCode == BaseResp.ErrCode.ERR_OK;
    }

    /**
     * A non-empty errStr overrides the code mapping. Otherwise ERR_USER_CANCEL gives 支付已取消,
     * ERR_SENT_FAILED gives 微信支付调起失败, and any unlisted code gives 支付失败.
     */
    public String getResultMsg() {
        if (!TextUtils.isEmpty(errStr)) {
            return errStr;
        }
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:
                return "支付成功";
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                return "支付已取消";
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                return "微信支付调起失败";
            default:
                return "支付失败";
        }
    }
}
