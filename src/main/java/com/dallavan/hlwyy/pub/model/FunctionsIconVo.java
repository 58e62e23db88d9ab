/*
 * Describes one home function tile: its title, icon, ARouter path, optional extras map and login
 * requirement. Tiles with no path instead carry a special flag and a module key. getFunctions
 * builds the full ordered list of thirteen tiles. Most tiles carry a route plus extras, and
 * several share the generic web activity with a "url" extra. One tile has no path at all and is
 * marked special, so its caller must act on the module key instead of a route.
 */
package com.dallavan.hlwyy.pub.model;

import android.util.ArrayMap;

import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.hlwyy.pub.R;

import java.util.ArrayList;
import java.util.List;

public class FunctionsIconVo {
    public String mTitle;
    public int mIconResId;
    public String mArouterPath;
    /**
     * Extras for the route; null for tiles created without any.
     */
    public ArrayMap<String, Object> mParamsMap;
    public boolean mNeedLogin;
    /**
     * Set only on the check-appointment tile, together with module key 1; all other tiles keep
     * false and 0.
     */
    public boolean mIsSpecial;
    public int mModuleKey;

    /**
     * Leaves mParamsMap null; getFunctions attaches a map afterwards where a tile needs extras.
     */
    public FunctionsIconVo(String title, int iconResId, String arouterPath, boolean needLogin) {
        mTitle = title;
        mIconResId = iconResId;
        mNeedLogin = needLogin;
        mArouterPath = arouterPath;
    }

    /**
     * getFunctions passes an explicit null through this constructor for tiles that take no extras.
     */
    public FunctionsIconVo(String title, int iconResId, String arouterPath, boolean needLogin, ArrayMap<String, Object> params) {
        mTitle = title;
        mIconResId = iconResId;
        mNeedLogin = needLogin;
        mArouterPath = arouterPath;
        mParamsMap = params;
    }

    /**
     * Returns a new list on each call, with titles read from string resources and H5 URLs taken
     * from H5PageUrls at that moment. Eight tiles require login and five do not.
     */
    public static List<FunctionsIconVo> getFunctions() {
        List<FunctionsIconVo> items = new ArrayList<>();

        items.add(new FunctionsIconVo(DimenUtil.getString(R.string.app_intelligent), R.mipmap.app_icon_intelligent, "/intelligent/IntelligentPatientInfoActivity", false, null));
        items.add(new FunctionsIconVo(DimenUtil.getString(R.string.app_sign), R.mipmap.app_icon_sign, "/sign/SignHomeActivity", true, null));
        items.add(new FunctionsIconVo(DimenUtil.getString(R.string.app_queue), R.mipmap.app_icon_queue, "/queue/TwoTabQueueActivity", true, null));
        items.add(new FunctionsIconVo(DimenUtil.getString(R.string.app_recharge), R.mipmap.app_icon_recharge, "/recharge/RechargeHomeActivity", true, null));
        // The pay tile passes isCloud set to false.
        FunctionsIconVo pay = new FunctionsIconVo(DimenUtil.getString(R.string.app_pay), R.mipmap.app_icon_pay, "/pay/PayHomeActivity", true);
        ArrayMap<String, Object> payParams = new ArrayMap<>();
        payParams.put("isCloud", false);
        pay.mParamsMap = payParams;
        items.add(pay);
        items.add(new FunctionsIconVo(DimenUtil.getString(R.string.app_mzfy), R.mipmap.app_icon_mzfy, "/mzfy/MzfyHomeActivity", true, null));
        FunctionsIconVo report = new FunctionsIconVo(DimenUtil.getString(R.string.app_report), R.mipmap.app_icon_report, "/report/ReportHomeActivity", true);
        ArrayMap<String, Object> reportParams = new ArrayMap<>();
        // The report tile passes source 1.
        reportParams.put("source", 1);
        report.mParamsMap = reportParams;
        items.add(report);


        // The price page opens through the shared web activity with a title and a "url" extra, and
        // needs no login.
        FunctionsIconVo price = new FunctionsIconVo(DimenUtil.getString(R.string.app_price), R.mipmap.app_icon_price, "/common/WebActivity", false);
        ArrayMap<String, Object> priceParams = new ArrayMap<>();
        priceParams.put("title", "");
        priceParams.put("url", H5PageUrls.getPriceUrl());
        price.mParamsMap = priceParams;
        items.add(price);


        // The path is null, so this tile can't be routed directly; mIsSpecial and module key 1
        // mark it for separate handling.
        FunctionsIconVo checkAppoint = new FunctionsIconVo(DimenUtil.getString(R.string.app_check_appointment), R.mipmap.app_icon_jcyy, null, true);
        checkAppoint.mIsSpecial = true;
        checkAppoint.mModuleKey = 1;
        items.add(checkAppoint);


        // Unlike the other web-activity tiles, the medicine reminder requires login.
        FunctionsIconVo remindMedicine = new FunctionsIconVo(DimenUtil.getString(R.string.app_remind_take_medicine), R.mipmap.app_icon_yytx, "/common/WebActivity", true);
        ArrayMap<String, Object> remindParams = new ArrayMap<>();
        remindParams.put("url", H5PageUrls.getDrugReminderUrl());
        remindMedicine.mParamsMap = remindParams;
        items.add(remindMedicine);


        // The hospital introduction uses its own activity but still receives a "url" extra.
        FunctionsIconVo hospIntro = new FunctionsIconVo(DimenUtil.getString(R.string.app_hosp_introduce), R.mipmap.app_icon_yyjs, "/hosp/HospIntroduceActivity", false);
        ArrayMap<String, Object> hospParams = new ArrayMap<>();
        hospParams.put("url", H5PageUrls.getAboutUrl());
        hospIntro.mParamsMap = hospParams;
        items.add(hospIntro);


        FunctionsIconVo news = new FunctionsIconVo(DimenUtil.getString(R.string.app_news), R.mipmap.app_icon_news, "/common/WebActivity", false);
        ArrayMap<String, Object> newsParams = new ArrayMap<>();
        newsParams.put("url", H5PageUrls.getNewsUrl());
        news.mParamsMap = newsParams;
        items.add(news);


        FunctionsIconVo jkbk = new FunctionsIconVo(DimenUtil.getString(R.string.app_jkbk), R.mipmap.app_icon_jkbk, "/common/WebActivity", false);
        ArrayMap<String, Object> jkbkParams = new ArrayMap<>();
        // This tile uses a fixed literal URL rather than one from H5PageUrls.
        jkbkParams.put("url", "https://kb.example/ckbserver/view/index");
        jkbk.mParamsMap = jkbkParams;
        items.add(jkbk);


        return items;
    }
}
