/*
 * Bridge handler "callAddNewImage" that opens the shared image picker, limited to the requested
 * count, and hands it the page callback for the result.
 */
package com.dallavan.hlwyy.pub.autoservice.jsbridge;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.autoservice.IJsBridgeNativeHandler;
import com.dallavan.common.jsbridge.JsCallback;
import com.dallavan.common.jsbridge.JsImagePicker;
import com.google.auto.service.AutoService;

@AutoService(IJsBridgeNativeHandler.class)
public class UploadImgNativeHandler implements IJsBridgeNativeHandler {
    @Override
    public void handle(String data, JsCallback callback) {
        JSONObject js = JSONObject.parseObject(data);

        // A missing maxCount reads as 0 and is passed unchanged to setMaxCount.
        int maxCount = js.getIntValue("maxCount");
        JsImagePicker.getInstance()
                .setMaxCount(maxCount)
                .setCallback(callback)
                .openPicker();
    }

    @Override
    public String handlerName() {
        return "callAddNewImage";
    }
}
