/*
 * Holds one guide-module setting for a hospital and turns it into navigation requests: showGuide
 * tells whether guidance is offered, getUrlParams builds a query fragment, and gotoDestination
 * launches a WeChat mini program on a built page path. The field matchingType picks the key
 * (poiName for 1, hisName for 2), and matchingParameter picks whether the value comes from the
 * stored parameterValue or from the caller's destination, through the shared isDefine check.
 * Instances pass between Android components as a Parcelable, with writeToParcel and the Parcel
 * constructor handling fields in the same order.
 */
package com.dallavan.checkappointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.AppContext;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.annotations.Nullable;

public class GuideVo implements Parcelable {

    public int id;
    public String hospitalCode;
    public String moduleCode;
    public String moduleName;
    public int guideCode;
    public String guideName;
    /**
     * Selects the route key: 1 gives poiName and 2 gives hisName; any other value makes
     * getUrlParams return an empty string and gotoDestination set no path.
     */
    public int matchingType;
    /**
     * When 2, the navigation value is the configured parameterValue instead of the destination
     * passed in.
     */
    public int matchingParameter;
    public String parameterValue;
    public int moduleStatus;
    public String gmtCreate;
    /**
     * Appended to the mini program path by the one-argument gotoDestination; the two-argument
     * overload uses its own parameter of the same name instead.
     */
    public String buildingId;

    /**
     * 是否显示指路功能
     */
    public boolean showGuide() {
        return moduleStatus == 1;
    }

    private boolean isDefine() {//导航关键字来源，平台配置
        return matchingParameter == 2;
    }


    /**
     * Example: matchingType 1 with matchingParameter 2 and parameterValue "Lab" gives
     * "type=routeWithPoiName&poiName=Lab", while matchingParameter 1 with destination "Ward" gives
     * "type=routeWithPoiName&poiName=Ward". The result has no leading '&'. A null destination on
     * the second path is joined as the text "null" by Java string concatenation.
     */
    public String getUrlParams(@Nullable String destination) {
        if (matchingType == 1) {
            return "type=routeWithPoiName&poiName=" + (isDefine() ? parameterValue : destination);
        } else if (matchingType == 2) {
            return "type=routeWithHisName&hisName=" + (isDefine() ? parameterValue : destination);
        } else {
            return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.hospitalCode);
        dest.writeString(this.moduleCode);
        dest.writeString(this.moduleName);
        dest.writeInt(this.guideCode);
        dest.writeString(this.guideName);
        dest.writeInt(this.matchingType);
        dest.writeInt(this.matchingParameter);
        dest.writeString(this.parameterValue);
        dest.writeInt(this.moduleStatus);
        dest.writeString(this.gmtCreate);
        dest.writeString(this.buildingId);
    }

    public GuideVo() {
    }

    protected GuideVo(Parcel in) {
        this.id = in.readInt();
        this.hospitalCode = in.readString();
        this.moduleCode = in.readString();
        this.moduleName = in.readString();
        this.guideCode = in.readInt();
        this.guideName = in.readString();
        this.matchingType = in.readInt();
        this.matchingParameter = in.readInt();
        this.parameterValue = in.readString();
        this.moduleStatus = in.readInt();
        this.gmtCreate = in.readString();
        this.buildingId = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the protected
     * constructor.
     */
    public static final Creator<GuideVo> CREATOR = new Creator<GuideVo>() {
        @Override
        public GuideVo createFromParcel(Parcel source) {
            return new GuideVo(source);
        }

        @Override
        public GuideVo[] newArray(int size) {
            return new GuideVo[size];
        }
    };

    /**
     * 跳转到目的地
     *
     * @param destination
     */
    public void gotoDestination(String destination) {
        // A new IWXAPI is created on each call from the app-wide context and the configured WeChat
        // app id, and the request is sent through it.
        String appId = CheckAppointConfig.getWxAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getContext(), appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "gh_xxxxxxxxxxxx";
        if (matchingType == 1) {
            // Example: matchingType 1, destination "Ward", buildingId "B1" and matchingParameter
            // other than 2 give "pages/index/index?type=2&poiName=Ward&buildingId=B1". The page's
            // type is 2 for poiName and 1 for hisName, the reverse of matchingType.
            req.path = "pages/index/index?type=2&poiName=" + (isDefine() ? parameterValue : destination) + "&buildingId=" + buildingId;
        } else if (matchingType == 2) {
            req.path = "pages/index/index?type=1&hisName=" + (isDefine() ? parameterValue : destination) + "&buildingId=" + buildingId;
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * 跳转到目的地
     *
     * @param destination
     */
    public void gotoDestination(String buildingId, String destination) {
        // Builds the same request as the one-argument overload, except that the buildingId in the
        // path is this argument, which hides the field of the same name.
        String appId = CheckAppointConfig.getWxAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getContext(), appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "gh_xxxxxxxxxxxx";
        if (matchingType == 1) {
            req.path = "pages/index/index?type=2&poiName=" + (isDefine() ? parameterValue : destination) + "&buildingId=" + buildingId;
        } else if (matchingType == 2) {
            req.path = "pages/index/index?type=1&hisName=" + (isDefine() ? parameterValue : destination) + "&buildingId=" + buildingId;
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
}
