/*
 * Bridge handler "deleteImageIndex" that removes one image, by index, from the shared image
 * picker.
 */
package com.dallavan.hlwyy.pub.autoservice.jsbridge;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.autoservice.IJsBridgeNativeHandler;
import com.dallavan.common.jsbridge.JsCallback;
import com.dallavan.common.jsbridge.JsImagePicker;
import com.google.auto.service.AutoService;

@AutoService(IJsBridgeNativeHandler.class)
public class DeleteUploadedImgNativeHandler implements IJsBridgeNativeHandler {
    @Override
    public void handle(String data, JsCallback callback) {
        JSONObject js = JSONObject.parseObject(data);
        // getIntValue yields 0 when imgIndex is absent, so such a request removes index 0. Nothing
        // is sent back through callback.
        int imgIndex = js.getIntValue("imgIndex");
        JsImagePicker.getInstance().removeImage(imgIndex);

    }

    @Override
    public String handlerName() {
        return "deleteImageIndex";
    }
}
