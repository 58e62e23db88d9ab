package com.dramevan.hlmodel.bsincp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.dramevan.hlmodel.d.RequestParams;

/**
 * Host-side operations the bridge calls into. Results come back through ResultCallback rather than
 * return values, except for the two boolean checks.
 */
public interface BridgeApi {
    /**
     * The next two methods share the signatures of the Activity callbacks, so a host can pass its
     * own results straight through.
     */
    void onActivityReady(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent resultIntent);

    void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);


    /* API */
    void startLogin(Activity activity, ResultCallback resultCallback, String data, String method);

    void setNavigationOptions(Activity activity, ResultCallback resultCallback, boolean disableGesture, boolean reNew);

    void requestToken(Activity activity, String data, ResultCallback resultCallback);

    void startPayment(Activity activity, String callbackId, String method, String data, ResultCallback resultCallback);

    void startOrder(Activity act, String tenantId, String sign, String timestamp, String sendData, ResultCallback resultCallback);

    void startCheckout(Activity activity, String callbackId, String data,
                       String paramsV, String paramsPS, String paramsATN, String paramsAN, String paramsST, String paramsSP,
                       String paramsPID, String method, String reportCodes, String closeAfter, ResultCallback result);

    void startFullCheckout(Activity activity, String callbackId, String orderInfo, String paramsV, String paramsPS,
                           String paramsATN, String paramsAN, String stitle, String toc, String duration,
                           String paramsSP, String paramsATARL, String paramsATAR, String method, String reportCodes, String closeAfter, ResultCallback result);

    void startExtendedCheckout(Activity activity, String callbackId, String orderInfo, String paramsV, String paramsPS,
                               String paramsATN, String ATID, String paramsAN, String paramsST, String paramsMID, String paramsPN,
                               String paramsPAN, String paramsF, String paramsSP, String paramsSD, String paramsSN, String method, String reportCodes, String closeAfter, ResultCallback result);

    /**
     * BSINCPManager.updateMerchantCode calls this with the previous merchant code and the new one,
     * before the new code is stored.
     */
    void setUserInfo(Context context, String original, String newInfo);

    boolean isSupported(Activity act, ResultCallback result);

    void updateLoginState(Activity act, ResultCallback result, boolean success, boolean userInfo);

    void startRefundExtended(Activity act, String checkoutInfo, String funCode, String sign, String timestamp, ResultCallback result);

    void startRefund(Activity activity, String funCode, String orderInfo, String Params, ResultCallback callback);

    boolean checkAvailable(Activity act, ResultCallback result);

    void startCancelOrderExtended(Activity act, String checkoutInfo, String funCode, String sign, String timestamp, ResultCallback result);

    void startCancelOrder(Activity activity, String checkoutInfo, String funCode, String Params, ResultCallback callback);

    void startCancel(Activity activity, ResultCallback result);

    /**
     * Single-method callback. Every bridge result is delivered as a RequestParams.
     */
    interface ResultCallback {
        /**
         * bridge 调用结果回调
         */
        void onResult(RequestParams result);
    }
}
