/*
 * Carries a guide-settings response: a flag, a building id and a list of per-module guide entries,
 * each able to build navigation query text or launch the WeChat mini program route. The outer
 * class parcels the list itself by writing a count and then each entry's fields. It rebuilds the
 * entries through their private readFromParcel, so the inner class's writeToParcel and
 * readFromParcel must keep the same field order. Entries pick the key from matchingType (1 for
 * poiName, 2 for hisName) and treat matchingParameter 4 as the case that uses the configured
 * value.
 */
package com.dallavan.checkappointment.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class JkcsGuideDataVo implements Parcelable {

    public boolean flag;
    public String buildingId;
    /**
     * Each entry is written inline with its own writeToParcel and read back with readFromParcel,
     * not through a typed-list helper.
     */
    public List<GuideDetailVo> list;

    /**
     * Non-static inner class, so every entry is bound to an enclosing JkcsGuideDataVo; the Parcel
     * constructor creates entries with new GuideDetailVo() inside the instance being built.
     */
    public class GuideDetailVo implements Parcelable {

        public String organizationId;
        public String settingId;
        public String moduleCode;
        public String moduleName;
        public String guideCode;
        public String guideName;
        public int matchingType;
        public int matchingParameter;
        public String parameterValue;
        public int moduleStatus;
        public String gmtCreate;
        public String gmtModified;

        /**
         * 是否显示指路功能
         */
        public boolean showGuide() {
            return moduleStatus == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.organizationId);
            dest.writeString(this.settingId);
            dest.writeString(this.moduleCode);
            dest.writeString(this.moduleName);
            dest.writeString(this.guideCode);
            dest.writeString(this.guideName);
            dest.writeInt(this.matchingType);
            dest.writeInt(this.matchingParameter);
            dest.writeString(this.parameterValue);
            dest.writeInt(this.moduleStatus);
            dest.writeString(this.gmtCreate);
            dest.writeString(this.gmtModified);
        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them; the outer Parcel constructor
         * calls it once per entry on the same Parcel.
         */
        private void readFromParcel(Parcel in) {
            this.organizationId = in.readString();
            this.settingId = in.readString();
            this.moduleCode = in.readString();
            this.moduleName = in.readString();
            this.guideCode = in.readString();
            this.guideName = in.readString();
            this.matchingType = in.readInt();
            this.matchingParameter = in.readInt();
            this.parameterValue = in.readString();
            this.moduleStatus = in.readInt();
            this.gmtCreate = in.readString();
            this.gmtModified = in.readString();
        }

        /**
         * Here the configured parameterValue is used when matchingParameter is 4, not 2 as in
         * GuideVo.
         */
        private boolean isDefine() {//导航关键字来源，平台配置
            return matchingParameter == 4;
        }

        /**
         * 跳转到目的地
         *
         * @param destination
         */
        public void gotoDestination(Context context, String buildingId, String destination) {
            // Takes the context from the caller rather than a global one, and the buildingId
            // argument, not the outer object's field, goes into the path.
            String appId = CheckAppointConfig.getWxAppId();
            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "gh_xxxxxxxxxxxx";
            if (matchingType == 1) {
                req.path = "pages/index/index?type=2&poiName=" + (isDefine() ? parameterValue : destination) + "&buildingId=" + buildingId;
            } else if (matchingType == 2) {
                // Example: matchingType 2, matchingParameter 4, parameterValue "CT" and buildingId
                // "B1" give "pages/index/index?type=1&hisName=CT&buildingId=B1".
                req.path = "pages/index/index?type=1&hisName=" + (isDefine() ? parameterValue : destination) + "&buildingId=" + buildingId;
            }
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        }

        /**
         * Unlike GuideVo, the fragment begins with '&' so it can follow existing query text.
         * Example: matchingType 1, matchingParameter not 4 and destination "Ward" give
         * "&type=routeWithPoiName&poiName=Ward".
         */
        public String getUrlParams(@NonNull String destination) {
            if (matchingType == 1) {
                return "&type=routeWithPoiName&poiName=" + (isDefine() ? parameterValue : destination);
            } else if (matchingType == 2) {
                return "&type=routeWithHisName&hisName=" + (isDefine() ? parameterValue : destination);
            } else {
                return "";
            }
        }
    }

    public JkcsGuideDataVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the boolean as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.flag ? (byte) 1 : (byte) 0);
        dest.writeString(this.buildingId);
        // The count precedes the entries so the reader knows how many to read. A null list is
        // written as -1 and read back as null, while an empty list is written as 0 and read back
        // as a new empty list.
        dest.writeInt(this.list == null ? -1 : this.list.size());
        if (this.list != null) {
            for (GuideDetailVo item : this.list) {
                item.writeToParcel(dest, flags);
            }
        }
    }

    protected JkcsGuideDataVo(Parcel in) {
        // Reads must follow the write order: the flag byte, then buildingId, then the list.
        this.flag = in.readByte() != 0;
        this.buildingId = in.readString();
        int size = in.readInt();
        if (size >= 0) {
            // Pre-sized to the read count; a size of 0 still yields an empty, non-null list.
            this.list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                GuideDetailVo item = new GuideDetailVo();
                item.readFromParcel(in);
                this.list.add(item);
            }
        }
    }

    public static final Parcelable.Creator<JkcsGuideDataVo> CREATOR = new Parcelable.Creator<JkcsGuideDataVo>() {
        @Override
        public JkcsGuideDataVo createFromParcel(Parcel source) {
            return new JkcsGuideDataVo(source);
        }

        @Override
        public JkcsGuideDataVo[] newArray(int size) {
            return new JkcsGuideDataVo[size];
        }
    };
}
