/*
 * JS bridge handler "checkAppointPay" that opens the payment home screen, choosing cloud mode from
 * the request.
 */
package com.dallavan.hlwyy.pub.autoservice.jsbridge;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.autoservice.IJsBridgeNativeHandler;
import com.dallavan.common.jsbridge.JsCallback;
import com.google.auto.service.AutoService;

@AutoService(IJsBridgeNativeHandler.class)
public class CheckAppointPayNativeHandler implements IJsBridgeNativeHandler {
    @Override
    public void handle(String data, JsCallback callback) {
        JSONObject dataObj = JSONObject.parseObject(data);
        String paymentPage = dataObj.getString("paymentPage"); // 2：跳转到云缴费页面
        // isCloud is true only when paymentPage is exactly the string "2". A missing field reads
        // as null and gives false, and callback is never answered.
        ARouter.getInstance()
                .build("/pay/PayHomeActivity")
                .withBoolean("isCloud", "2".equals(paymentPage))
                .navigation();
    }

    @Override
    public String handlerName() {
        return "checkAppointPay";
    }
}
