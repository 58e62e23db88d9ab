/*
 * Holds one guidance entry, tied to a hospital and a building, and opens the matching WeChat mini
 * program page or builds route URL parameters from it. The target name is the stored
 * parameterValue when matchingParameter is 2; otherwise it is the name the caller passes.
 * matchingType chooses between a POI route (1) and a hisName route (2). The app id comes from
 * OperationConfig and the context from AppContext, so callers need no Context. Parcel reading and
 * writing must keep the same field order.
 */
package com.dallavan.operationsearch.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.AppContext;
import com.dallavan.operationsearch.config.OperationConfig;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.annotations.Nullable;

/**
 * 出诊引导模型实体
 */
public class GuideVo implements Parcelable {
    //主键id
    public int id;
    //医院编码 hospitalCode
    public String hospitalCode;
    //模块编码
    public String moduleCode;
    //模块名称
    public String moduleName;
    //指引编码
    public int guideCode;
    //指引名称
    public String guideName;
    //匹配类型 1 诊区  2诊室
    public int matchingType;
    //匹配参数 1 科室 2指定
    public int matchingParameter;
    //参数值 "所传的值"
    public String parameterValue;
    //模块状态 0未开启 1已开启
    public int moduleStatus;
    // 创建时间 createTime
    public String gmtCreate;
    //building_id 楼宇ID
    public String buildingId;

    public GuideVo() {
    }

    /**
     * Uses this entry's own buildingId field.
     */
    public void gotoDestination(String str) {
        gotoDestination(buildingId, str);
    }

    /**
     * The buildingId parameter shadows the field, so this overload uses the argument and not the
     * stored building.
     */
    public void gotoDestination(String buildingId, String str) {
        // Uses the application-wide context, so the call does not depend on any screen still being
        // open.
        String wxKey = OperationConfig.getWxAppId();
        IWXAPI wxapi = WXAPIFactory.createWXAPI(AppContext.getContext(), wxKey);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // 小程序原始id
        req.userName = "YOUR_MINI_PROGRAM_ID";

        // As elsewhere, matchingType 1 maps to path type=2 and matchingType 2 to type=1. For other
        // values path stays unset, but the request is still sent.
        if (matchingType == 1) {
            req.path = "pages/index/index?type=2&poiName=" + (isDefine() ? parameterValue : str) + "&buildingId=" + buildingId;
        } else if (matchingType == 2) {
            req.path = "pages/index/index?type=1&hisName=" + (isDefine() ? parameterValue : str) + "&buildingId=" + buildingId;
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxapi.sendReq(req);
    }

    /**
     * id and guideCode are ints here and are read with readInt. The order must match
     * writeToParcel.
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

    public boolean showGuide() {
        return moduleStatus == 1;
    }

    /**
     * Here "designated" is matchingParameter 2, not 4 as in GuideDetailVo.
     */
    private boolean isDefine() {
        return matchingParameter == 2; //指定
    }

    /**
     * There is no leading "&", so the caller supplies any separator. For example, matchingType 1,
     * matchingParameter 1 and str "B" give "type=routeWithPoiName&poiName=B". If str is null and
     * not overridden, Java concatenation inserts "null".
     */
    public String getUrlParams(@Nullable String str) {
        if (matchingType == 1) {
            return "type=routeWithPoiName&poiName=" + (isDefine() ? parameterValue : str);
        } else if (matchingType == 2) {
            return "type=routeWithHisName&hisName=" + (isDefine() ? parameterValue : str);
        }
        return "";
    }

    /**
     * The write order must mirror the Parcel constructor.
     */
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

    @Override
    public int describeContents() {
        return 0;
    }
}
