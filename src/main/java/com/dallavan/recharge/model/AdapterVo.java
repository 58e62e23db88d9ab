/*
 * One row of a flattened list; isParent tells whether parentVo or childVo is the filled one.
 */
package com.dallavan.recharge.model;

import com.dallavan.common.model.ConsumptionDetailVo;
import com.dallavan.common.model.ConsumptionItemVo;

/**
 * 账户记录列表的一行: 月份(parentVo)或交易(childVo)
 */
public class AdapterVo {
    public boolean isParent;
    public ConsumptionDetailVo parentVo;
    public ConsumptionItemVo childVo;
}
