/*
 * Bridge handler "getLocation" that loads a hospital by code, measures the distance from the
 * device to its latitude and longitude, and answers the page asynchronously.
 */
package com.dallavan.hlwyy.pub.autoservice.jsbridge;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.autoservice.IJsBridgeNativeHandler;
import com.dallavan.common.hospital.HospitalInfoLoader;
import com.dallavan.common.jsbridge.JsCallback;
import com.dallavan.common.model.HospitalInfoVo;
import com.dallavan.map_baidu.LocationDistanceUtil;
import com.google.auto.service.AutoService;

@AutoService(IJsBridgeNativeHandler.class)
public class GetLocationNativeHandler implements IJsBridgeNativeHandler {
    @Override
    public void handle(String data, JsCallback callback) {
        JSONObject dataObj = JSONObject.parseObject(data);
        String hospitalCode = dataObj.getString("hospitalCode");
        // The reply is sent from the loader's callback rather than from handle, so the page hears
        // back only after the hospital info arrives.
        HospitalInfoLoader.loadHospitalInfo(hospitalCode, hospitalInfoVo -> showDistance(callback, hospitalInfoVo));
    }

    private void showDistance(JsCallback callback, HospitalInfoVo hospitalInfo) {
        long distance = LocationDistanceUtil.create().distanceToTarget(hospitalInfo.latitude, hospitalInfo.longitude);

        JSONObject data = new JSONObject();
        data.put("distance", distance);
        // The page receives an object with code 200 and a data object holding the single distance
        // field.
        callback.onResult(wrapResponse(data).toJSONString());
    }

    /**
     * Every reply from this handler carries code 200; no error envelope is built here.
     */
    private JSONObject wrapResponse(JSONObject data){
        JSONObject o = new JSONObject();
        o.put("code",200);

        o.put("data",data);
        return o;
    }
    @Override
    public String handlerName() {
        return "getLocation";
    }
}
