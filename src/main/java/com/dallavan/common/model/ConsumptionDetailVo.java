/*
 * date is kept as the server sends it. consumptionItems is null unless the reply carries it.
 */
package com.dallavan.common.model;

import java.util.List;

/**
 * The account records of one month.
 */
public class ConsumptionDetailVo {
    public String date;
    public List<ConsumptionItemVo> consumptionItems;

    public String getDate() {
        return date;
    }
}
