/*
 * Pairs a display title with an icon resource and supplies three fixed page lists of such pairs.
 * Each getter builds a new list on every call, reading titles from string resources at that
 * moment. The constructor is private, so instances come only from these getters.
 */
package com.dallavan.hlwyy.pub.model;

import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.hlwyy.pub.R;

import java.util.ArrayList;
import java.util.List;

public class IconVo {
    public String title;
    public int iconRes;

    /**
     * Private, so only the page getters below create instances.
     */
    private IconVo(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    /**
     * Page one has seven icons, in the order they are added.
     */
    public static List<IconVo> getPager01IconList() {
        List<IconVo> list = new ArrayList<>();

        list.add(new IconVo(
                DimenUtil.getString(R.string.app_intelligent), R.mipmap.app_icon_intelligent));
        list.add(new IconVo(
                DimenUtil.getString(R.string.app_pay), R.mipmap.app_icon_pay));
        list.add(new IconVo(
                DimenUtil.getString(R.string.app_report), R.mipmap.app_icon_report));
        list.add(new IconVo(
                DimenUtil.getString(R.string.app_price), R.mipmap.app_icon_price));

        list.add(new IconVo(
                DimenUtil.getString(R.string.app_hosp_introduce), R.mipmap.app_icon_yyjs));
        list.add(new IconVo(
                DimenUtil.getString(R.string.app_news), R.mipmap.app_icon_news));
        list.add(new IconVo(
                DimenUtil.getString(R.string.app_jkbk), R.mipmap.app_icon_jkbk));

        return list;
    }

    /**
     * Page two has eight icons. Its fourth to sixth entries repeat the last three of page one,
     * with the same titles and icons.
     */
    public static List<IconVo> getPager02IconList() {
        List<IconVo> list = new ArrayList<>();

        list.add(new IconVo(
                DimenUtil.getString(R.string.app_check_appointment), R.mipmap.app_icon_jcyy));
        list.add(new IconVo(
                DimenUtil.getString(R.string.app_remind_take_medicine), R.mipmap.app_icon_yytx));
        list.add(new IconVo(
                DimenUtil.getString(R.string.app_satisfied), R.mipmap.app_icon_satisfied));
        list.add(new IconVo(
                DimenUtil.getString(R.string.app_hosp_introduce), R.mipmap.app_icon_yyjs));

        list.add(new IconVo(
                DimenUtil.getString(R.string.app_news), R.mipmap.app_icon_news));
        list.add(new IconVo(
                DimenUtil.getString(R.string.app_jkbk), R.mipmap.app_icon_jkbk));
        list.add(new IconVo(
                DimenUtil.getString(R.string.app_tjzx), R.mipmap.app_icon_tjzx));
        list.add(new IconVo(
                DimenUtil.getString(R.string.app_guide), R.mipmap.app_icon_guide));

        return list;
    }

    /**
     * Page three has five icons. The fourth reuses the third's mipmap with an empty title, and the
     * fifth takes a drawable rather than a mipmap, also with an empty title.
     */
    public static List<IconVo> getPager03IconList() {
        List<IconVo> list = new ArrayList<>();

        list.add(new IconVo(DimenUtil.getString(R.string.app_ldb), R.mipmap.app_icon_ldb));
        list.add(new IconVo(DimenUtil.getString(R.string.app_mbgl), R.mipmap.app_icon_mbgl));
        list.add(new IconVo(DimenUtil.getString(R.string.app_hly), R.mipmap.app_icon_smhl));
        list.add(new IconVo("", R.mipmap.app_icon_smhl));
        list.add(new IconVo("", R.drawable.app_inhospital_icon_health_education));

        return list;
    }
}
