/*
 * Holds one pay option for display, and its factory builds the fixed list of two options.
 */
package com.dallavan.basepay.model;

import android.content.Context;

import com.dallavan.basepay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选的支付方式（微信、支付宝）
 */
public class PayTypeVo {

    public int payIcon;
    public String payTypeItem;
    public String payTypeTips;
    /**
     * Not set by create(), so every entry starts unselected until the caller marks one.
     */
    public boolean isSelected;
    /**
     * Passed through as given: 3 for the WeChat entry, 2 for the Alipay one.
     */
    public int payType;

    /**
     * Returns a new list on each call, WeChat first, with text read from the given Context's
     * string resources.
     */
    public static List<PayTypeVo> getPayTypeList(Context context) {
        List<PayTypeVo> list = new ArrayList<>();
        list.add(create(R.drawable.basepay_icon_wechat, context.getString(R.string.basepay_pay_wechat),
                context.getString(R.string.basepay_pay_wechat_tips), 3));
        list.add(create(R.drawable.basepay_icon_alipay, context.getString(R.string.basepay_pay_alipay),
                context.getString(R.string.basepay_pay_alipay_tips), 2));
        return list;
    }

    private static PayTypeVo create(int payIcon, String payTypeItem, String payTypeTips, int payType) {
        PayTypeVo vo = new PayTypeVo();
        vo.payIcon = payIcon;
        vo.payTypeItem = payTypeItem;
        vo.payTypeTips = payTypeTips;
        vo.payType = payType;
        return vo;
    }
}
