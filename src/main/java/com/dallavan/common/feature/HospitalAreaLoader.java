/*
 * Singleton that fetches hospital area information, parses it into a list of HospAreaVo and hands
 * the list to a listener. load shows a cancellable loading dialog, sends a JSON request, and
 * routes success to parseAreas and failure to a toast. The response field can hold either a JSON
 * array or a single object, and both become a list. The listener is stored on the shared instance,
 * so the last setListener call applies to every later load.
 */
package com.dallavan.common.feature;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.network.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 院区加载
 */
public class HospitalAreaLoader {
    private HospitalAreaListener listener;

    /**
     * Created on the first call and reused afterwards, so any listener set on it carries over
     * between loads.
     */
    public static HospitalAreaLoader getInstance() {
        if (instance == null) {
            instance = new HospitalAreaLoader();
        }
        return instance;
    }

    private static HospitalAreaLoader instance;

    private HospitalAreaLoader() {
    }

    public void load(BaseLoadingActivity activity) {
        HttpRequest request = new HttpRequest();
        // The loading dialog gets the request's cancel method as its cancel action. onFinish below
        // dismisses the dialog whether the request succeeds or fails.
        activity.showLoadingDialog(request::cancel);
        request.setUrl("news/getHosptialInfo")
                .setType(HttpRequest.RequestType.JSON)
                .onSuccess(this::onLoaded)
                .onFail((errorCode, message) -> onLoadError(errorCode, message))
                .onFinish(activity::dismissLoadingDialog)
                .execute(activity);
    }

    /**
     * Only data is used. The status and message on success are ignored.
     */
    private void onLoaded(String status, String data, String message) {
        parseAreas(data);
    }

    /**
     * failure catch error
     */
    private static void onLoadError(int errorCode, String message) {
        ToastUtil.show(message);
    }

    /**
     * For example, a hosptialInfo of "[{...},{...}]" gives a two-item list, and "{...}" gives a
     * one-item list. A null, empty, empty-array or unparseable-to-null value shows the "no area
     * data" toast.
     */
    private void parseAreas(String data) {
        if (data == null) {
            ToastUtil.show("未查询到院区数据");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws JSONException if the key is missing or data is not a JSON object.
            // That exception is caught below and only printed, with no toast.
            String hospitalInfo = jsonObject.getString("hosptialInfo");
            if (!TextUtils.isEmpty(hospitalInfo)) {
                List<HospAreaVo> areas;
                // The first character decides the branch: an array is parsed as a list, and
                // anything else as a single object.
                if (hospitalInfo.startsWith("[")) {
                    areas = JSON.parseArray(hospitalInfo, HospAreaVo.class);
                    if (areas == null || areas.size() == 0) {
                        ToastUtil.show("未查询到院区数据");
                        return;
                    }
                }else{
                    HospAreaVo areaVo = JSON.parseObject(hospitalInfo,HospAreaVo.class);
                    if (areaVo == null){
                        ToastUtil.show("未查询到院区数据");
                        return;
                    }
                    areas = new ArrayList<>();
                    areas.add(areaVo);
                }
                // With no listener set, the parsed list is discarded.
                if (listener != null){
                    listener.querySuccess(areas);
                }
            }else{
                ToastUtil.show("未查询到院区数据");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public HospitalAreaLoader setListener(HospitalAreaListener listener) {
        this.listener = listener;
        return this;
    }

    public interface HospitalAreaListener {
        void querySuccess(List<HospAreaVo> list);
    }
}
