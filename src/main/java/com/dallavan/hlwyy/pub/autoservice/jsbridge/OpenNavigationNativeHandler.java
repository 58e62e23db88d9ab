/*
 * Bridge handler "openNavigation" that asks for navigation guides for a hospital module, then
 * starts guidance to the given address using the first guide returned.
 */
package com.dallavan.hlwyy.pub.autoservice.jsbridge;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.autoservice.IJsBridgeNativeHandler;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.jsbridge.JsCallback;
import com.dallavan.common.model.GuideVo;
import com.google.auto.service.AutoService;

import java.util.List;

@AutoService(IJsBridgeNativeHandler.class)
public class OpenNavigationNativeHandler implements IJsBridgeNativeHandler {
    @Override
    public void handle(String data, JsCallback callback) {
        JSONObject dataObj = JSONObject.parseObject(data);
        String module = dataObj.getString("module");
        String moduleCode = dataObj.getString("moduleCode");
        String address = dataObj.getString("address");
        String hospitalCode = dataObj.getString("hospitalCode");
        // module must be a decimal integer string. Integer.parseInt throws NumberFormatException
        // on null or on text such as "a", before any query is made.
        NavigationQuery.create()
                .queryNavigation(hospitalCode, moduleCode, Integer.parseInt(module), guideVos -> OpenNavigationNativeHandler.navigateTo(address, guideVos));
    }

    private static void navigateTo(String address, List<GuideVo> guideVos) {
        // Only the first guide is used; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        guideVos.get(0).gotoDestination(address);
    }

    @Override
    public String handlerName() {
        return "openNavigation";
    }
}
