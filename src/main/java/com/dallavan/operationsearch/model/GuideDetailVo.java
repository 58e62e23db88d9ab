/*
 * Holds one guide setting for today's visit guidance and turns it into either a WeChat mini
 * program launch or a URL parameter fragment. gotoDestination and getUrlParams choose the target
 * name the same way: when matchingParameter is 4 the stored parameterValue is used, otherwise the
 * caller's str. matchingType decides the kind of target, 1 a POI name and 2 a hisName; any other
 * value leaves the path unset or yields an empty fragment. The object is Parcelable, so the Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.dallavan.operationsearch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 今日出诊指引 模型
 */
public class GuideDetailVo implements Parcelable {

    //设置ID
    public String settingId;
    //医院编码
    public String organizationId;
    //模块编码
    public String moduleCode;
    //模块名称
    public String moduleName;
    //指引编码
    public String guideCode;
    //指引名称
    public String guideName;
    //匹配类型 1 诊区  2诊室
    public int matchingType;
    //匹配参数 1 科室 2专科 3医生 4指定
    public int matchingParameter;
    //参数值 "所传的值"
    public String parameterValue;
    //模块状态 0未开启 1已开启
    public int moduleStatus;
    /**
     * Both timestamps only travel through the parcel; no method here reads them.
     */
    public String gmtCreate;
    public String gmtModified;

    public GuideDetailVo() {
    }

    /**
     * buildingId is appended to the path exactly as passed. For example, matchingType 1,
     * matchingParameter 1, str "A" and buildingId "7" give
     * "pages/index/index?type=2&poiName=A&buildingId=7".
     */
    public void gotoDestination(Context context, String buildingId, String str) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // 小程序原始id
        req.userName = "YOUR_MINI_PROGRAM_ID";
        // The path's type number is the reverse of matchingType: matchingType 1 sends type=2 and
        // matchingType 2 sends type=1. For any other matchingType no path is assigned, and the
        // request is still sent.
        if (matchingType == 1) {
            req.path = "pages/index/index?type=2&poiName=" + (isDefine() ? parameterValue : str) + "&buildingId=" + buildingId;
        } else if (matchingType == 2) {
            req.path = "pages/index/index?type=1&hisName=" + (isDefine() ? parameterValue : str) + "&buildingId=" + buildingId;
        }
        // Opens the released build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxapi.sendReq(req);
    }


    /**
     * Reads fields in the same order writeToParcel writes them. Reordering either side shifts
     * every later field and breaks the round trip.
     */
    protected GuideDetailVo(Parcel in) {
        settingId = in.readString();
        organizationId = in.readString();
        moduleCode = in.readString();
        moduleName = in.readString();
        guideCode = in.readString();
        guideName = in.readString();
        matchingType = in.readInt();
        matchingParameter = in.readInt();
        parameterValue = in.readString();
        moduleStatus = in.readInt();
        gmtCreate = in.readString();
        gmtModified = in.readString();
    }

    /**
     * True only when moduleStatus is 1, meaning the module is switched on.
     */
    public boolean showGuide() {
        return moduleStatus == 1;
    }

    /**
     * When 4 (designated), the stored parameterValue replaces whatever name the caller passes in.
     */
    private boolean isDefine() {
        return matchingParameter == 4; //指定
    }

    /**
     * The fragment starts with "&" so it can be appended to an existing query. For example,
     * matchingType 2, matchingParameter 4 and parameterValue "X" give
     * "&type=routeWithHisName&hisName=X".
     */
    public String getUrlParams(@NonNull String str) {
        if (matchingType == 1) {
            return "&type=routeWithPoiName&poiName=" + (isDefine() ? parameterValue : str);
        } else if (matchingType == 2) {
            return "&type=routeWithHisName&hisName=" + (isDefine() ? parameterValue : str);
        }
        return "";
    }

    /**
     * The write order must mirror the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(settingId);
        dest.writeString(organizationId);
        dest.writeString(moduleCode);
        dest.writeString(moduleName);
        dest.writeString(guideCode);
        dest.writeString(guideName);
        dest.writeInt(matchingType);
        dest.writeInt(matchingParameter);
        dest.writeString(parameterValue);
        dest.writeInt(moduleStatus);
        dest.writeString(gmtCreate);
        dest.writeString(gmtModified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * JkcsGuideDataVo also uses this CREATOR to rebuild its typed list.
     */
    public static final Creator<GuideDetailVo> CREATOR = new Creator<GuideDetailVo>() {
        @Override
        public GuideDetailVo createFromParcel(Parcel in) {
            return new GuideDetailVo(in);
        }

        @Override
        public GuideDetailVo[] newArray(int size) {
            return new GuideDetailVo[size];
        }
    };
}
