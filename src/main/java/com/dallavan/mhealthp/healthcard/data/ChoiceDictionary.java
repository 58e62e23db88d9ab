/*
 * Supplies the fixed choice lists for the nation and gender pickers from one shared instance.
 * getInstance creates that instance on its first call using a double-checked lock. Each getter
 * builds its list the first time it is called and returns that same list object afterwards, so a
 * change one caller makes to a list is seen by every later caller. Items pair a code with a
 * display name, and the card form sends the code.
 */
package com.dallavan.mhealthp.healthcard.data;

import com.dallavan.mhealthp.healthcard.model.ChoiceItem;

import java.util.ArrayList;

public class ChoiceDictionary {

    private static ChoiceDictionary instance;
    ArrayList<ChoiceItem> nations;
    ArrayList<ChoiceItem> genders;

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static ChoiceDictionary getInstance() {
        if (instance == null) {
            synchronized (ChoiceDictionary.class) {
                if (instance == null) {
                    instance = new ChoiceDictionary();
                }
            }
        }
        return instance;
    }

    /**
     * Codes "1" and "2" are the values ApplyCardInfoFirstActivity sends as gender, where "1" is
     * chosen when the shown text is "男".
     */
    public ArrayList<ChoiceItem> getGenders() {
        if (genders == null) {
            genders = new ArrayList<>();
            genders.add(new ChoiceItem("1", "男"));
            genders.add(new ChoiceItem("2", "女"));
        }
        return genders;
    }

    /**
     * Holds two-digit codes "01" to "56" in order, followed by "99", for 57 items in all. "01" is
     * also the default the card form uses when a family has no nation code.
     */
    public ArrayList<ChoiceItem> getNations() {
        if (nations == null) {
            nations = new ArrayList<>();
            nations.add(new ChoiceItem("01", "汉族"));
            nations.add(new ChoiceItem("02", "蒙古族"));
            nations.add(new ChoiceItem("03", "回族"));
            nations.add(new ChoiceItem("04", "藏族"));
            nations.add(new ChoiceItem("05", "维吾尔族"));
            nations.add(new ChoiceItem("06", "苗族"));
            nations.add(new ChoiceItem("07", "彝族"));
            nations.add(new ChoiceItem("08", "壮族"));
            nations.add(new ChoiceItem("09", "布依族"));
            nations.add(new ChoiceItem("10", "朝鲜族"));
            nations.add(new ChoiceItem("11", "满族"));
            nations.add(new ChoiceItem("12", "侗族"));
            nations.add(new ChoiceItem("13", "瑶族"));
            nations.add(new ChoiceItem("14", "白族"));
            nations.add(new ChoiceItem("15", "土家族"));
            nations.add(new ChoiceItem("16", "哈尼族"));
            nations.add(new ChoiceItem("17", "哈萨克族"));
            nations.add(new ChoiceItem("18", "傣族"));
            nations.add(new ChoiceItem("19", "黎族"));
            nations.add(new ChoiceItem("20", "傈僳族"));
            nations.add(new ChoiceItem("21", "佤族"));
            nations.add(new ChoiceItem("22", "畲族"));
            nations.add(new ChoiceItem("23", "高山族"));
            nations.add(new ChoiceItem("24", "拉祜族"));
            nations.add(new ChoiceItem("25", "水族"));
            nations.add(new ChoiceItem("26", "东乡族"));
            nations.add(new ChoiceItem("27", "纳西族"));
            nations.add(new ChoiceItem("28", "景颇族"));
            nations.add(new ChoiceItem("29", "柯尔克孜族"));
            nations.add(new ChoiceItem("30", "土族"));
            nations.add(new ChoiceItem("31", "达斡尔族"));
            nations.add(new ChoiceItem("32", "仫佬族"));
            nations.add(new ChoiceItem("33", "羌族"));
            nations.add(new ChoiceItem("34", "布朗族"));
            nations.add(new ChoiceItem("35", "撒拉族"));
            nations.add(new ChoiceItem("36", "毛南族"));
            nations.add(new ChoiceItem("37", "仡佬族"));
            nations.add(new ChoiceItem("38", "锡伯族"));
            nations.add(new ChoiceItem("39", "阿昌族"));
            nations.add(new ChoiceItem("40", "普米族"));
            nations.add(new ChoiceItem("41", "塔吉克族"));
            nations.add(new ChoiceItem("42", "怒族"));
            nations.add(new ChoiceItem("43", "乌孜别克族"));
            nations.add(new ChoiceItem("44", "俄罗斯族"));
            nations.add(new ChoiceItem("45", "鄂温克族"));
            nations.add(new ChoiceItem("46", "德昂族"));
            nations.add(new ChoiceItem("47", "保安族"));
            nations.add(new ChoiceItem("48", "裕固族"));
            nations.add(new ChoiceItem("49", "京族"));
            nations.add(new ChoiceItem("50", "塔塔尔族"));
            nations.add(new ChoiceItem("51", "独龙族"));
            nations.add(new ChoiceItem("52", "鄂伦春族"));
            nations.add(new ChoiceItem("53", "赫哲族"));
            nations.add(new ChoiceItem("54", "门巴族"));
            nations.add(new ChoiceItem("55", "珞巴族"));
            nations.add(new ChoiceItem("56", "基诺族"));
            nations.add(new ChoiceItem("99", "不详"));
        }
        return nations;
    }
}
