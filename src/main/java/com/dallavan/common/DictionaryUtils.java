/*
 * Translates the short code strings stored on records into Chinese display names, and supplies the
 * same code-title pairs as DictionaryVo lists for selection screens. Four string lookups switch on
 * the exact code. Four list getters each build their list on the first call, keep it in a static
 * field and return that same instance afterwards. The codes in the gender, ethnicity and
 * relationship lists match the cases of the lookup of the same kind, so a code picked from one of
 * those lists converts back to the title shown beside it. No call order is required, because each
 * getter fills its own cache on demand.
 */
package com.dallavan.common;

import android.text.TextUtils;

import com.dallavan.common.model.DictionaryVo;

import java.util.ArrayList;

/**
 * 字典项转换工具类
 *
 */

public class DictionaryUtils {

    /**
     * Cache for getGenders. It is null until the first call, after which it holds the entries for
     * codes "1" and "2".
     */
    private static ArrayList<DictionaryVo> genders;
    /**
     * Cache for getRelationships. It holds codes "1" to "7" once built and is null before the
     * first call.
     */
    private static ArrayList<DictionaryVo> relationships;
    /**
     * Cache for getEthnicities. Once built, it holds codes "01" to "56" followed by "99".
     */
    private static ArrayList<DictionaryVo> ethnicities;
    /**
     * Cache for getReservedPhoneItems, a one-entry list with code "1".
     */
    private static ArrayList<DictionaryVo> reservedPhoneItems;

    /**
     * Maps a two-digit certificate type code to its name. There is no matching list getter, so
     * callers can only convert in this direction. Codes must match exactly: "1" is not "01" and
     * returns an empty string, as does any code outside the listed cases.
     */
    public static String getCertificateName(String certificateId) {
        // TextUtils.isEmpty treats null and the empty string alike, so both return an empty string
        // without reaching the switch, which would throw on a null string.
        if (TextUtils.isEmpty(certificateId)) {
            return "";
        }
        // Starts empty so that a code with no matching case, such as "11", falls through the
        // switch and yields an empty string.
        String certificateName = "";
        switch (certificateId) {
            case "01":
                certificateName = "居民身份证";
                break;
            case "02":
                certificateName = "居民户口簿";
                break;
            case "03":
                certificateName = "护照";
                break;
            case "04":
                certificateName = "军官证";
                break;
            case "05":
                certificateName = "驾驶证";
                break;
            case "06":
                certificateName = "港澳居民来往内地通行证";
                break;
            case "07":
                certificateName = "台湾居民来往内地通行证";
                break;
            case "08":
                certificateName = "出生证明";
                break;
            case "09":
                certificateName = "港澳居民居住证";
                break;
            case "10":
                certificateName = "台湾居民居住证";
                break;
            // The codes jump from "10" to "99", so codes "11" through "98" have no case.
            case "99":
                certificateName = "其他法定有效证件";
                break;
        }
        return certificateName;
    }

    /**
     * Returns the name for gender code "1" or "2". Null, empty and any other value, including "0"
     * or "01", give an empty string. It uses the same codes as getGenders.
     */
    public static String getGenderName(String gender) {
        if (TextUtils.isEmpty(gender)) {
            return "";
        }
        String genderName = "";
        switch (gender) {
            case "1":
                genderName = "男";
                break;
            case "2":
                genderName = "女";
                break;
        }
        return genderName;
    }

    /**
     * Maps a two-digit ethnicity code to its name. Unlike the other lookups, an unrecognised
     * non-empty code yields the unknown label rather than an empty string, for example "1" without
     * its leading zero, or "57". Only null or empty input returns an empty string.
     */
    public static String getEthnicName(String ethnic) {
        if (TextUtils.isEmpty(ethnic)) {
            return "";
        }
        // Left unassigned here because every path through the switch, the default included,
        // assigns it before the return.
        String ethnicName;
        // The cases cover "01" to "56", the same codes in the same order as getEthnicities. The
        // "99" entry from that list reaches the default and gets the same title the list shows.
        switch (ethnic) {
            case "01":
                ethnicName = "汉族";
                break;
            case "02":
                ethnicName = "蒙古族";
                break;
            case "03":
                ethnicName = "回族";
                break;
            case "04":
                ethnicName = "藏族";
                break;
            case "05":
                ethnicName = "维吾尔族";
                break;
            case "06":
                ethnicName = "苗族";
                break;
            case "07":
                ethnicName = "彝族";
                break;
            case "08":
                ethnicName = "壮族";
                break;
            case "09":
                ethnicName = "布依族";
                break;
            case "10":
                ethnicName = "朝鲜族";
                break;
            case "11":
                ethnicName = "满族";
                break;
            case "12":
                ethnicName = "侗族";
                break;
            case "13":
                ethnicName = "瑶族";
                break;
            case "14":
                ethnicName = "白族";
                break;
            case "15":
                ethnicName = "土家族";
                break;
            case "16":
                ethnicName = "哈尼族";
                break;
            case "17":
                ethnicName = "哈萨克族";
                break;
            case "18":
                ethnicName = "傣族";
                break;
            case "19":
                ethnicName = "黎族";
                break;
            case "20":
                ethnicName = "傈僳族";
                break;
            case "21":
                ethnicName = "佤族";
                break;
            case "22":
                ethnicName = "畲族";
                break;
            case "23":
                ethnicName = "高山族";
                break;
            case "24":
                ethnicName = "拉祜族";
                break;
            case "25":
                ethnicName = "水族";
                break;
            case "26":
                ethnicName = "东乡族";
                break;
            case "27":
                ethnicName = "纳西族";
                break;
            case "28":
                ethnicName = "景颇族";
                break;
            case "29":
                ethnicName = "柯尔克孜族";
                break;
            case "30":
                ethnicName = "土族";
                break;
            case "31":
                ethnicName = "达斡尔族";
                break;
            case "32":
                ethnicName = "仫佬族";
                break;
            case "33":
                ethnicName = "羌族";
                break;
            case "34":
                ethnicName = "布朗族";
                break;
            case "35":
                ethnicName = "撒拉族";
                break;
            case "36":
                ethnicName = "毛南族";
                break;
            case "37":
                ethnicName = "仡佬族";
                break;
            case "38":
                ethnicName = "锡伯族";
                break;
            case "39":
                ethnicName = "阿昌族";
                break;
            case "40":
                ethnicName = "普米族";
                break;
            case "41":
                ethnicName = "塔吉克族";
                break;
            case "42":
                ethnicName = "怒族";
                break;
            case "43":
                ethnicName = "乌孜别克族";
                break;
            case "44":
                ethnicName = "俄罗斯族";
                break;
            case "45":
                ethnicName = "鄂温克族";
                break;
            case "46":
                ethnicName = "德昂族";
                break;
            case "47":
                ethnicName = "保安族";
                break;
            case "48":
                ethnicName = "裕固族";
                break;
            case "49":
                ethnicName = "京族";
                break;
            case "50":
                ethnicName = "塔塔尔族";
                break;
            case "51":
                ethnicName = "独龙族";
                break;
            case "52":
                ethnicName = "鄂伦春族";
                break;
            case "53":
                ethnicName = "赫哲族";
                break;
            case "54":
                ethnicName = "门巴族";
                break;
            case "55":
                ethnicName = "珞巴族";
                break;
            case "56":
                ethnicName = "基诺族";
                break;
            // "99" and every unrecognised code end up here.
            default:
                ethnicName = "不详";
        }

        return ethnicName;
    }

    /**
     * Maps relationship codes "1" to "7" to their names, matching getRelationships entry for
     * entry. Null, empty or any other code returns an empty string.
     */
    public static String getRelationshipName(String relationship) {
        if (TextUtils.isEmpty(relationship)) {
            return "";
        }
        String relationshipName = "";
        switch (relationship) {
            case "1":
                relationshipName = "父母";
                break;
            case "2":
                relationshipName = "夫妻";
                break;
            case "3":
                relationshipName = "子女";
                break;
            case "4":
                relationshipName = "孙（女）或外孙（女）";
                break;
            case "5":
                relationshipName = "祖父母或外祖父母";
                break;
            case "6":
                relationshipName = "兄弟姐妹";
                break;
            case "7":
                relationshipName = "其他";
                break;
        }
        return relationshipName;
    }

    /**
     * Returns the cached gender list, building it on the first call. Every caller receives the
     * same ArrayList instance, so adding, removing or editing entries changes what later callers
     * of getGenders see.
     */
    public static ArrayList<DictionaryVo> getGenders() {
        // The entries are created once and then reused. After the first call the field is
        // non-null, so the method just returns it.
        if (genders == null) {
            genders = new ArrayList<>();
            // Filled by setting the public iid and title fields directly after the no-argument
            // constructor.
            DictionaryVo male = new DictionaryVo();
            male.iid = "1";
            male.title = "男";
            genders.add(male);

            DictionaryVo female = new DictionaryVo();
            female.iid = "2";
            female.title = "女";
            genders.add(female);
        }
        return genders;
    }

    /**
     * Returns the shared, lazily built list of 57 ethnicity entries, in code order with "99" last.
     * Each entry is built with the two-argument constructor, taking the code first and the title
     * second.
     */
    public static ArrayList<DictionaryVo> getEthnicities() {
        if (ethnicities == null) {
            ethnicities = new ArrayList<>();
            ethnicities.add(new DictionaryVo("01", "汉族"));
            ethnicities.add(new DictionaryVo("02", "蒙古族"));
            ethnicities.add(new DictionaryVo("03", "回族"));
            ethnicities.add(new DictionaryVo("04", "藏族"));
            ethnicities.add(new DictionaryVo("05", "维吾尔族"));
            ethnicities.add(new DictionaryVo("06", "苗族"));
            ethnicities.add(new DictionaryVo("07", "彝族"));
            ethnicities.add(new DictionaryVo("08", "壮族"));
            ethnicities.add(new DictionaryVo("09", "布依族"));
            ethnicities.add(new DictionaryVo("10", "朝鲜族"));
            ethnicities.add(new DictionaryVo("11", "满族"));
            ethnicities.add(new DictionaryVo("12", "侗族"));
            ethnicities.add(new DictionaryVo("13", "瑶族"));
            ethnicities.add(new DictionaryVo("14", "白族"));
            ethnicities.add(new DictionaryVo("15", "土家族"));
            ethnicities.add(new DictionaryVo("16", "哈尼族"));
            ethnicities.add(new DictionaryVo("17", "哈萨克族"));
            ethnicities.add(new DictionaryVo("18", "傣族"));
            ethnicities.add(new DictionaryVo("19", "黎族"));
            ethnicities.add(new DictionaryVo("20", "傈僳族"));
            ethnicities.add(new DictionaryVo("21", "佤族"));
            ethnicities.add(new DictionaryVo("22", "畲族"));
            ethnicities.add(new DictionaryVo("23", "高山族"));
            ethnicities.add(new DictionaryVo("24", "拉祜族"));
            ethnicities.add(new DictionaryVo("25", "水族"));
            ethnicities.add(new DictionaryVo("26", "东乡族"));
            ethnicities.add(new DictionaryVo("27", "纳西族"));
            ethnicities.add(new DictionaryVo("28", "景颇族"));
            ethnicities.add(new DictionaryVo("29", "柯尔克孜族"));
            ethnicities.add(new DictionaryVo("30", "土族"));
            ethnicities.add(new DictionaryVo("31", "达斡尔族"));
            ethnicities.add(new DictionaryVo("32", "仫佬族"));
            ethnicities.add(new DictionaryVo("33", "羌族"));
            ethnicities.add(new DictionaryVo("34", "布朗族"));
            ethnicities.add(new DictionaryVo("35", "撒拉族"));
            ethnicities.add(new DictionaryVo("36", "毛南族"));
            ethnicities.add(new DictionaryVo("37", "仡佬族"));
            ethnicities.add(new DictionaryVo("38", "锡伯族"));
            ethnicities.add(new DictionaryVo("39", "阿昌族"));
            ethnicities.add(new DictionaryVo("40", "普米族"));
            ethnicities.add(new DictionaryVo("41", "塔吉克族"));
            ethnicities.add(new DictionaryVo("42", "怒族"));
            ethnicities.add(new DictionaryVo("43", "乌孜别克族"));
            ethnicities.add(new DictionaryVo("44", "俄罗斯族"));
            ethnicities.add(new DictionaryVo("45", "鄂温克族"));
            ethnicities.add(new DictionaryVo("46", "德昂族"));
            ethnicities.add(new DictionaryVo("47", "保安族"));
            ethnicities.add(new DictionaryVo("48", "裕固族"));
            ethnicities.add(new DictionaryVo("49", "京族"));
            ethnicities.add(new DictionaryVo("50", "塔塔尔族"));
            ethnicities.add(new DictionaryVo("51", "独龙族"));
            ethnicities.add(new DictionaryVo("52", "鄂伦春族"));
            ethnicities.add(new DictionaryVo("53", "赫哲族"));
            ethnicities.add(new DictionaryVo("54", "门巴族"));
            ethnicities.add(new DictionaryVo("55", "珞巴族"));
            ethnicities.add(new DictionaryVo("56", "基诺族"));
            // Appended after "56" so that the unknown entry is the final choice. Its code is the
            // one getEthnicName handles through its default branch.
            ethnicities.add(new DictionaryVo("99", "不详"));

        }
        return ethnicities;
    }

    /**
     * Returns the shared, lazily built list of seven relationship entries in code order "1" to
     * "7". As with the other getters, the returned list is the cached instance, not a copy.
     */
    public static ArrayList<DictionaryVo> getRelationships() {
        if (relationships == null) {
            relationships = new ArrayList<>();
            DictionaryVo vo1 = new DictionaryVo();
            vo1.iid = "1";
            vo1.title = "父母";
            relationships.add(vo1);

            DictionaryVo vo2 = new DictionaryVo();
            vo2.iid = "2";
            vo2.title = "夫妻";
            relationships.add(vo2);

            DictionaryVo vo3 = new DictionaryVo();
            vo3.iid = "3";
            vo3.title = "子女";
            relationships.add(vo3);

            DictionaryVo vo4 = new DictionaryVo();
            vo4.iid = "4";
            vo4.title = "孙（女）或外孙（女）";
            relationships.add(vo4);

            DictionaryVo vo5 = new DictionaryVo();
            vo5.iid = "5";
            vo5.title = "祖父母或外祖父母";
            relationships.add(vo5);

            DictionaryVo vo6 = new DictionaryVo();
            vo6.iid = "6";
            vo6.title = "兄弟姐妹";
            relationships.add(vo6);

            DictionaryVo vo7 = new DictionaryVo();
            vo7.iid = "7";
            vo7.title = "其他";
            relationships.add(vo7);
        }
        return relationships;
    }

    /**
     * Returns a shared one-entry list whose only choice has code "1". No lookup method converts
     * that code back to a title.
     */
    public static ArrayList<DictionaryVo> getReservedPhoneItems() {
        if (reservedPhoneItems == null) {
            reservedPhoneItems = new ArrayList<>();
            DictionaryVo vo = new DictionaryVo();
            vo.iid = "1";
            vo.title = "预留手机号";
            reservedPhoneItems.add(vo);
        }
        return reservedPhoneItems;
    }


}
