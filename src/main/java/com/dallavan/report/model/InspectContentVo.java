/*
 * Holds one result line of a lab report, with its value, unit, reference range, item name and an
 * abnormal flag. The value can be turned into coloured text for display. It is parcelled field by
 * field, so writeToParcel and the Parcel constructor must use the same order.
 */
package com.dallavan.report.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import androidx.core.content.ContextCompat;

import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.report.R;

/** 检验报告内容vo
 */
public class InspectContentVo implements Parcelable {
    public String result;//结果
    public String refRange;//参考范围
    public String itemName;//检查项目名称
    /**
     * getResult handles only 0, 1 and 2; it returns any other value as plain, uncoloured text.
     */
    public int abnormal;//异常提示（0.正常 1.偏高 2.偏低）
    public String resultUnit;//单位

    /**
     * Joins result and unit with no space between them; a null in either one becomes the text
     * "null". For example, with result "5.2", unit "mmol/L" and abnormal 1, the result is
     * "5.2mmol/L ↑", coloured red over its whole length. Flag 2 adds " ↓" and is also red. Flag 0
     * uses the primary text colour and adds no arrow.
     */
    public SpannableStringBuilder getResult(Context context) {
        String resultStr = result + resultUnit;
        int colorId;
        switch (abnormal) {
            case 1:
                resultStr += " ↑";
                colorId = R.color.red;
                return PriceFormatUtils.setColorSpan(resultStr, 0, resultStr.length(), ContextCompat.getColor(context, colorId));
            case 2:
                resultStr += " ↓";
                colorId = R.color.red;
                return PriceFormatUtils.setColorSpan(resultStr, 0, resultStr.length(), ContextCompat.getColor(context, colorId));
            case 0:
                colorId = R.color.text_primary;
                return PriceFormatUtils.setColorSpan(resultStr, 0, resultStr.length(), ContextCompat.getColor(context, colorId));
            default:
                return new SpannableStringBuilder(resultStr);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor. abnormal is written as an int, so the
     * constructor must read it with readInt at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
        dest.writeString(this.refRange);
        dest.writeString(this.itemName);
        dest.writeInt(this.abnormal);
        dest.writeString(this.resultUnit);

    }

    public InspectContentVo() {
    }

    protected InspectContentVo(Parcel in) {
        this.result = in.readString();
        this.refRange = in.readString();
        this.itemName = in.readString();
        this.abnormal = in.readInt();
        this.resultUnit = in.readString();
    }

    public static final Parcelable.Creator<InspectContentVo> CREATOR = new Parcelable.Creator<InspectContentVo>() {
        @Override
        public InspectContentVo createFromParcel(Parcel source) {
            return new InspectContentVo(source);
        }

        @Override
        public InspectContentVo[] newArray(int size) {
            return new InspectContentVo[size];
        }
    };
}
