/*
 * Describes one drug line of a prescription, with dosing, packaging and pricing fields, and
 * formats them for display. Separate getters serve western and herbal drugs. Western text joins
 * the name with specifications and the quantity with the unit; herbal text gives the name and the
 * count with the 帖 suffix. getDrugUsage builds a usage line from dose, frequency and usage name.
 * The class is Parcelable, and writeToParcel and the Parcel constructor move all twenty-three
 * fields in the same fixed order.
 */
package com.dallavan.healthrecord.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallavan.common.util.StringUtils;

public class PrescriptionDetailChildVo implements Parcelable {
    public String drugId;
    public String drugName;
    public String factoryId;
    public String factoryName;
    public double dose;//单次剂量
    public String quantity;//药品数量
    public int takeDays;
    public String frequencyName;
    public String frequencyCode;
    public String usageCode;
    public String usageName;
    public String decoctionCode;
    public String groupNumber;
    public String sortNumber;
    public String remark;//备注
    public String drugNumber;//帖数
    public String boilSign;//煎法
    public String specifications;//规格
    public String unit;//单位
    public double price;//单价
    public double defaultDose;//默认剂量
    public String doseUnit;//剂量单位
    /**
     * Dose amount shown by getDrugUsage together with doseUnit.
     */
    public double drugDose;


    public String getWesternDrugNameAndSpecifications() {
        // Name and specifications separated by one space; for example, "X" and "10mg" give "X
        // 10mg".
        return new StringBuilder(drugName).append(" ").append(specifications).toString();
    }

    public String getWesternDrugQuantity() {
        // Quantity and unit are passed to StringUtils.joinObjectsWithoutSpace to form a single
        // display string.
        return StringUtils.joinObjectsWithoutSpace(quantity, unit);
    }

    public String getHerbalDrugName() {
        // An empty or null name gives "" instead of null.
        if (TextUtils.isEmpty(drugName)) {
            return "";
        }
        return new StringBuilder(drugName).toString();
    }

    public String getHerbalDrugNum() {
        // An empty count gives "", so the 帖 suffix never appears on its own.
        if (TextUtils.isEmpty(drugNumber)) {
            return "";
        }
        return StringUtils.joinWithoutSpace(new String[]{drugNumber, "帖"});
    }

    public String getDrugUsage() {
        // Passes, in order, drugDose boxed as a Double, doseUnit, the per-time text /次，,
        // frequencyName, a Chinese comma and usageName to the joiner.
        return StringUtils.joinObjectsWithoutSpace(drugDose,doseUnit,"/次，",frequencyName,"，",usageName);
    }


    /**
     * Parcelable factory used by Android to recreate instances and typed arrays.
     */
    public static final Creator<PrescriptionDetailChildVo> CREATOR = new Creator<PrescriptionDetailChildVo>() {

        @Override
        public PrescriptionDetailChildVo createFromParcel(Parcel source) {
            return new PrescriptionDetailChildVo(source);
        }

        @Override
        public PrescriptionDetailChildVo[] newArray(int size) {
            return new PrescriptionDetailChildVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Doubles and the int use writeDouble and writeInt; order and types here must match the
        // Parcel constructor read for read.
        dest.writeString(this.drugId);
        dest.writeString(this.drugName);
        dest.writeString(this.factoryId);
        dest.writeString(this.factoryName);
        dest.writeDouble(this.dose);
        dest.writeString(this.quantity);
        dest.writeInt(this.takeDays);
        dest.writeString(this.frequencyName);
        dest.writeString(this.frequencyCode);
        dest.writeString(this.usageCode);
        dest.writeString(this.usageName);
        dest.writeString(this.decoctionCode);
        dest.writeString(this.groupNumber);
        dest.writeString(this.sortNumber);
        dest.writeString(this.remark);
        dest.writeString(this.drugNumber);
        dest.writeString(this.boilSign);
        dest.writeString(this.specifications);
        dest.writeString(this.unit);
        dest.writeDouble(this.price);
        dest.writeDouble(this.defaultDose);
        dest.writeString(this.doseUnit);
        dest.writeDouble(this.drugDose);
    }

    /**
     * Keeps no-argument creation available, since the Parcel constructor replaces Java's implicit
     * default constructor.
     */
    public PrescriptionDetailChildVo() {
    }

    protected PrescriptionDetailChildVo(Parcel in) {
        // Mirrors writeToParcel field by field; reordering either side misreads every field after
        // the change.
        this.drugId = in.readString();
        this.drugName = in.readString();
        this.factoryId = in.readString();
        this.factoryName = in.readString();
        this.dose = in.readDouble();
        this.quantity = in.readString();
        this.takeDays = in.readInt();
        this.frequencyName = in.readString();
        this.frequencyCode = in.readString();
        this.usageCode = in.readString();
        this.usageName = in.readString();
        this.decoctionCode = in.readString();
        this.groupNumber = in.readString();
        this.sortNumber = in.readString();
        this.remark = in.readString();
        this.drugNumber = in.readString();
        this.boilSign = in.readString();
        this.specifications = in.readString();
        this.unit = in.readString();
        this.price = in.readDouble();
        this.defaultDose = in.readDouble();
        this.doseUnit = in.readString();
        this.drugDose = in.readDouble();
    }
}
