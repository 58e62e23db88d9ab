/*
 * Describes how to navigate to one hospital module and launches that navigation. It travels as a
 * Parcelable, with the constructor reading fields in the same order writeToParcel writes them.
 * gotoDestination builds a mini program page path from matchingType and matchingParameter and
 * hands it to MiniProgramLauncher. gotoHospitalGuide instead asks the server endpoint
 * auth/hos/detail for the organisation's navigationUrl. When one comes back, it sends a WeChat
 * mini program launch request itself; otherwise it shows a toast.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.AppContext;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.response.StringResponseParser;
import com.dallavan.common.util.h5url.MiniProgramLauncher;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class GuideVo implements Parcelable {
    public int id;
    public String hospitalCode;
    public String moduleCode;
    public String moduleName;
    public int guideCode;
    public String guideName;
    public int matchingType;//0:不需要指路  1:微信平台地图  2:院区平台
    public int matchingParameter;//0:不需要指路  1:按模块名称   2:自定义名称
    public String parameterValue;//跳转地点
    public int moduleStatus;
    public String gmtCreate;
    public String buildingId;//平台地图code，医院代码

    public GuideVo() {
    }


    /**
     * Read order and types must match writeToParcel field for field.
     */
    protected GuideVo(Parcel in) {
        id = in.readInt();
        hospitalCode = in.readString();
        moduleCode = in.readString();
        moduleName = in.readString();
        guideCode = in.readInt();
        guideName = in.readString();
        matchingType = in.readInt();
        matchingParameter = in.readInt();
        parameterValue = in.readString();
        moduleStatus = in.readInt();
        gmtCreate = in.readString();
        buildingId = in.readString();
    }

    public static final Creator<GuideVo> CREATOR = new Creator<GuideVo>() {
        @Override
        public GuideVo createFromParcel(Parcel in) {
            return new GuideVo(in);
        }

        @Override
        public GuideVo[] newArray(int size) {
            return new GuideVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(hospitalCode);
        dest.writeString(moduleCode);
        dest.writeString(moduleName);
        dest.writeInt(guideCode);
        dest.writeString(guideName);
        dest.writeInt(matchingType);
        dest.writeInt(matchingParameter);
        dest.writeString(parameterValue);
        dest.writeInt(moduleStatus);
        dest.writeString(gmtCreate);
        dest.writeString(buildingId);
    }

    /**
     * Value 2 makes the path use parameterValue as the place name; any other value uses the
     * hisPoiId passed by the caller.
     */
    private boolean isDefine() { //是否自定义
        return matchingParameter == 2;
    }

    /*
    跳转到目的地
     */
    public void gotoDestination(String hisPoiId) {
        // Uses this record's buildingId as the building part of the path.
        gotoDestination(buildingId, hisPoiId);
    }

    public void gotoDestination(String wxbaiduPoiId, final String hisPoiId) {
        // If matchingType is neither 1 nor 2, path stays empty and the launcher is still called
        // with it.
        String path = "";
        if (matchingType == 1) {
            // Example: matchingType 1, matchingParameter 2, parameterValue "A楼" and building "B1"
            // give pages/index/index?type=2&poiName=A楼&buildingId=B1, with values concatenated as
            // they are.
            path = "pages/index/index?type=2&poiName=" + (isDefine() ? parameterValue : hisPoiId) + "&buildingId=" + wxbaiduPoiId;
        } else if (matchingType == 2) {
            // Type 2 sends type=1 and the key hisName instead of poiName.
            path = "pages/index/index?type=1&hisName=" + (isDefine() ? parameterValue : hisPoiId) + "&buildingId=" + wxbaiduPoiId;
        }

        MiniProgramLauncher.launchMiniProgram(MiniProgramLauncher.miniProgramUserNameAlt, path);
    }

    public void gotoHospitalGuide(String orgId) {
        // The request runs asynchronously, and its result arrives only through the observer
        // callbacks below.
        HttpClient.getInstance().url("auth/hos/detail")
                .addParam("orgId", orgId)
                .request(new StringResponseParser()).subscribe(new ApiObserver<String>() {
            @Override
            protected void onSuccess(String info) {
                if (info == null) return;
                // The response body is parsed as a JSON object, and its navigationUrl value
                // becomes the buildingId in the mini program path.
                String buildingId = JSON.parseObject(info).getString("navigationUrl");
                if (!TextUtils.isEmpty(buildingId)) {//有导航功能
                    IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getContext(), "YOUR_WX_APP_ID");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = "YOUR_MINI_PROGRAM_ID";
                    req.path = "pages/index/index?type=8&buildingId=" + buildingId;
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                    api.sendReq(req);
                } else {
                    ToastUtil.show("暂未开通导航功能");
                }
            }

            @Override
            public void onError(HttpException e) {
                // Request errors show the same message as an empty navigationUrl, so the user sees
                // no difference between the two.
                ToastUtil.show("暂未开通导航功能");
            }
        });
    }


}
