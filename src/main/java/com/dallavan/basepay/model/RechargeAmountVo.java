/*
 * Holds one selectable recharge amount and builds the default list.
 */
package com.dallavan.basepay.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选的充值金额
 */
public class RechargeAmountVo {

    public int amount;
    public boolean isSelected;

    /**
     * Text form of the int, e.g. 200 gives "200".
     */
    public String getAmount() {
        return String.valueOf(amount);
    }

    /**
     * 默认金额：50、100、200、500、1000
     */
    public static List<RechargeAmountVo> getAmountList() {
        // A fresh list on each call, with every entry unselected.
        List<RechargeAmountVo> list = new ArrayList<>();
        for (int amount : new int[]{50, 100, 200, 500, 1000}) {
            RechargeAmountVo vo = new RechargeAmountVo();
            vo.amount = amount;
            list.add(vo);
        }
        return list;
    }
}
