/*
 * Holds one patient or family member record and turns its raw codes into display text. Instances
 * pass between Android components as a Parcelable: the Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, including the nested HisCardVo list and a trailing byte for
 * isLastOne. The getters only read state and derive labels from coded string fields (relation,
 * certified, nation, cardtype). They also produce a masked ID number, an age from birthdate via
 * DateUtil, and resource ids for the certification text color and the header icon.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallavan.baselib.util.DateUtil;
import com.dallavan.common.R;
import com.dallavan.common.constant.IdCardTypeMap;
import com.dallavan.common.util.StringUtils;

import java.util.List;

public class FamilyVo implements Parcelable {
    public int activated;
    public int uid;
    public int id;
    public String mobile;
    public String realname;
    /**
     * Code 1 maps to male and 2 to female in getSex, but getHeaderIcon treats every value other
     * than 1 as female.
     */
    public int sexcode;
    public String birthdate;
    public String cardtype;
    public String idcard;
    public String nation;
    public String area;
    public String province;
    public String city;
    public String address;
    public String relation; //家人关系:0:本人;1:父亲或母亲;2:丈夫或妻子 3: 儿子或女儿  4: 孙（女）或外孙子(女） 5: 祖父母或外祖父母6:兄弟姐妹 7: 其他
    public String patientcode; //患者编号
    /**
     * hasBindCard returns true only when this holds exactly "1".
     */
    public String certificationValidityPeriod;
    /**
     * 是否已实名<br/>
     * 0未认证 1已认证 2正在认证 3认证失败<br/>
     */
    public String certified;

    /**
     * When certified is "1", a value of "1" here changes the label in getCertificateStr from 已认证
     * to 已实名.
     */
    public String authSourceType;
    public List<HisCardVo> hisBusCardList;
    @Deprecated
    public String patientCode; //患者编号
    public int patientMedicalCardType;
    /**
     * Shown in parentheses after the name by getNameAndCardNumber when not empty.
     */
    public String patientMedicalCardNumber;

    //添加就诊人，最后一项
    public boolean isLastOne = false;

    public FamilyVo() {

    }

    /**
     * Reads must stay in the same order and types as writeToParcel; adding, removing or reordering
     * a field on one side only shifts every later read.
     */
    protected FamilyVo(Parcel in) {
        activated = in.readInt();
        uid = in.readInt();
        id = in.readInt();
        mobile = in.readString();
        realname = in.readString();
        sexcode = in.readInt();
        birthdate = in.readString();
        cardtype = in.readString();
        idcard = in.readString();
        nation = in.readString();
        area = in.readString();
        province = in.readString();
        city = in.readString();
        address = in.readString();
        relation = in.readString();
        patientcode = in.readString();
        certificationValidityPeriod = in.readString();
        certified = in.readString();
        authSourceType = in.readString();
        // Pairs with writeTypedList, so each HisCardVo is rebuilt through its own CREATOR.
        hisBusCardList = in.createTypedArrayList(HisCardVo.CREATOR);
        patientCode = in.readString();
        patientMedicalCardType = in.readInt();
        patientMedicalCardNumber = in.readString();
        // The boolean travels as one byte, 1 for true, matching the last write in writeToParcel.
        isLastOne = in.readByte() != 0;
    }

    public static final Creator<FamilyVo> CREATOR = new Creator<FamilyVo>() {
        @Override
        public FamilyVo createFromParcel(Parcel in) {
            return new FamilyVo(in);
        }

        @Override
        public FamilyVo[] newArray(int size) {
            return new FamilyVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activated);
        dest.writeInt(uid);
        dest.writeInt(id);
        dest.writeString(mobile);
        dest.writeString(realname);
        dest.writeInt(sexcode);
        dest.writeString(birthdate);
        dest.writeString(cardtype);
        dest.writeString(idcard);
        dest.writeString(nation);
        dest.writeString(area);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(address);
        dest.writeString(relation);
        dest.writeString(patientcode);
        dest.writeString(certificationValidityPeriod);
        dest.writeString(certified);
        dest.writeString(authSourceType);
        dest.writeTypedList(hisBusCardList);
        dest.writeString(patientCode);
        dest.writeInt(patientMedicalCardType);
        dest.writeString(patientMedicalCardNumber);
        dest.writeByte((byte) (isLastOne ? 1 : 0));
    }

    /**
     * Example: name 张三 with card number 123 gives 张三(123); a null or empty number yields only the
     * name, which getName may already have shortened.
     */
    public String getNameAndCardNumber() {
        if (TextUtils.isEmpty(patientMedicalCardNumber))
            return getName();
        return getName() + "(" + patientMedicalCardNumber + ")";
    }


    /**
     * Same pattern as getNameAndCardNumber, but with the masked ID number from getIdcardHideStr,
     * and the four pieces are joined by StringUtils.joinWithoutSpace.
     */
    public String getNameAndIdCardNumber() {
        if (TextUtils.isEmpty(idcard))
            return getName();
        return StringUtils.joinWithoutSpace(new String[]{getName(), "(", getIdcardHideStr(), ")"});
    }

    /**
     * Null becomes an empty string. A name longer than six characters is cut to its first four
     * plus "...", so a seven-character name shows four characters and an ellipsis, while a
     * six-character name stays whole.
     */
    public String getName() {
        if (realname == null) return "";
        if (realname.length() > 6)
            return realname.substring(0, 4) + "...";
        return realname;
    }

    /**
     * Any code other than 1 or 2, including 0, returns a single space rather than an empty string.
     */
    public String getSex() {
        if (sexcode == 1) return "男";
        else if (sexcode == 2) return "女";
        else return " ";
    }

    /**
     * 国家民族代码转名称<br/>
     * 01:汉族,02:蒙古族,03:回族,04:藏族,05:维吾尔族,06:苗族,07:彝族,08:壮族,09:布依族,10:朝鲜族,
     * 11:满族,12:侗族,13:瑶族,14:白族,15:土家族,16:哈尼族,17:哈萨克族,18:傣族,19:黎族,20:傈僳族,
     * 21:佤族,22:畲族,23:高山族,24:拉祜族,25:水族,26:东乡族,27:纳西族,28:景颇族,29:柯尔克孜族,30:土族,
     * 31:达斡尔族,32:仫佬族,33:羌族,34:布朗族,35:撤拉族,36:毛南族,37:仡佬族,38:锡伯族,39:阿昌族,40:普米族,
     * 41:塔吉克族,42:怒族,43:乌兹别克族,44:俄罗斯族,45:鄂温克族,46:德昂族,47:保安族,48:裕固族,49:京族,50:塔塔尔族,
     * 51:独龙族,52:鄂伦春族,53:赫哲族,54:门巴族,55:珞巴族,56:基诺族,99:不详
     */
    public String getNationString() {
        // Null and any code outside the table give an empty string; codes must use the two-digit
        // form, so "1" does not match "01".
        if (nation == null) return "";
        switch (nation) {
            case "01":
                return "汉族";
            case "02":
                return "蒙古族";
            case "03":
                return "回族";
            case "04":
                return "藏族";
            case "05":
                return "维吾尔族";
            case "06":
                return "苗族";
            case "07":
                return "彝族";
            case "08":
                return "壮族";
            case "09":
                return "布依族";
            case "10":
                return "朝鲜族";
            case "11":
                return "满族";
            case "12":
                return "侗族";
            case "13":
                return "瑶族";
            case "14":
                return "白族";
            case "15":
                return "土家族";
            case "16":
                return "哈尼族";
            case "17":
                return "哈萨克族";
            case "18":
                return "傣族";
            case "19":
                return "黎族";
            case "20":
                return "傈僳族";
            case "21":
                return "佤族";
            case "22":
                return "畲族";
            case "23":
                return "高山族";
            case "24":
                return "拉祜族";
            case "25":
                return "水族";
            case "26":
                return "东乡族";
            case "27":
                return "纳西族";
            case "28":
                return "景颇族";
            case "29":
                return "柯尔克孜族";
            case "30":
                return "土族";
            case "31":
                return "达斡尔族";
            case "32":
                return "仫佬族";
            case "33":
                return "羌族";
            case "34":
                return "布朗族";
            case "35":
                return "撤拉族";
            case "36":
                return "毛南族";
            case "37":
                return "仡佬族";
            case "38":
                return "锡伯族";
            case "39":
                return "阿昌族";
            case "40":
                return "普米族";
            case "41":
                return "塔吉克族";
            case "42":
                return "怒族";
            case "43":
                return "乌兹别克族";
            case "44":
                return "俄罗斯族";
            case "45":
                return "鄂温克族";
            case "46":
                return "德昂族";
            case "47":
                return "保安族";
            case "48":
                return "裕固族";
            case "49":
                return "京族";
            case "50":
                return "塔塔尔族";
            case "51":
                return "独龙族";
            case "52":
                return "鄂伦春族";
            case "53":
                return "赫哲族";
            case "54":
                return "门巴族";
            case "55":
                return "珞巴族";
            case "56":
                return "基诺族";
            case "99":
                return "不详";
            default:
                return "";
        }
    }

    /**
     * Parses birthdate with DateUtil, computes the age and appends 岁; getAgeInt returns the same
     * number without the suffix.
     */
    public String getAge() {
        return DateUtil.calculateAge(DateUtil.parseDate(birthdate)) + "岁";
    }

    public int getAgeInt() {
        return DateUtil.calculateAge(DateUtil.parseDate(birthdate));
    }

    /**
     * Relation code "0" is the one getRelation labels 本人.
     */
    public boolean isLoginUser() {
        return this.relation != null && this.relation.equals("0");
    }

    /**
     * Keeps only the first ten characters, e.g. "1990-01-01 00:00:00" becomes "1990-01-01";
     * shorter values are returned unchanged.
     */
    public String getBirthday() {
        if (birthdate.length() > 10)
            return birthdate.substring(0, 10);
        else return birthdate;
    }

    public boolean hasBindCard() {
        return "1".equals(certificationValidityPeriod);
    }

    /**
     * Only "1" counts as certified; "2" (in progress), "3" (failed), null and other values return
     * false.
     */
    public boolean isCertificated() {
        if ("1".equals(certified)) return true;
        else return false;
    }

    /**
     * Every state but "1" ends with ">", and the label for "1" depends on authSourceType. Null or
     * unknown values fall back to the same 未认证> label as "0".
     */
    public String getCertificateStr() {
        if ("0".equals(certified)) {
            return "未认证>";
        } else if ("1".equals(certified)) {
            return "1".equals(authSourceType) ? "已实名" : "已认证";
        } else if ("2".equals(certified)) {
            return "认证中>";
        } else if ("3".equals(certified)) {
            return "认证失败>";
        } else {
            return "未认证>";
        }
    }

    /**
     * Mirrors the branches of getCertificateStr: verified uses text_hint, in progress and failed
     * use orange, and "0", null or unknown codes use main.
     */
    public int getCertificateTextColorRes() {
        if ("0".equals(certified)) {
            return R.color.main;
        } else if ("1".equals(certified)) {
            return R.color.text_hint;
        } else if ("2".equals(certified) || "3".equals(certified)) {
            return R.color.orange;
        }
        return R.color.main;
    }

    /**
     * Null or empty gives an empty string; codes "0" to "7" map to short labels, and anything else
     * maps to empty.
     */
    public String getRelation() {
        if (TextUtils.isEmpty(relation)) return "";
        switch (relation) {
            case "0":
                return "本人";
            case "1":
                return "父母";
            case "2":
                return "夫妻";
            case "3":
                return "子女";
            case "4":
                return "孙(女)或外孙(女)";
            case "5":
                return "祖父母或外祖父母";
            case "6":
                return "兄弟姐妹";
            case "7":
                return "其他";
            default:
                return "";
        }
    }

    public String getCardTypeStr() {

        // The label lookup is delegated to IdCardTypeMap with the raw cardtype code.
        return IdCardTypeMap.getCertTypeName(cardtype);
    }


    /**
     * For cardtype "01" longer than 10 characters, keeps the first and last three and puts nine
     * asterisks between, e.g. "123456789012345678" becomes "123*********678". Any other type
     * longer than 6 keeps two at each end with six asterisks, e.g. "AB12345CD" becomes
     * "AB******CD". The asterisk count is fixed, so masked length does not follow the input
     * length; shorter values are returned unmasked.
     */
    public String getIdcardHideStr() {
        StringBuilder builder = new StringBuilder(idcard);
        if ("01".equals(cardtype)) {
            if (builder.length() > 10) {
                builder.replace(3, builder.length() - 3, "*********");
                return builder.toString();
            }
        } else {
            if (builder.length() > 6) {
                builder.replace(2, builder.length() - 2, "******");
                return builder.toString();
            }
        }
        return idcard;
    }

    /**
     * Uses no state of this object and simply forwards to the given card.
     */
    public String getCardInfo(HisCardVo hisCardVo) {
        return hisCardVo.getCardInfo();
    }

    /**
     * Only sexcode 1 gets the male icon; 2, 0 and every other value get the female one.
     */
    public int getHeaderIcon() {
        if (sexcode == 1) return R.drawable.common_male;
        else return R.drawable.common_female;
    }

    /*
    就诊人绑定院区平台列表信息
     */
    public List<HisCardVo> getHisBusCardList() {
        return hisBusCardList;
    }

}
