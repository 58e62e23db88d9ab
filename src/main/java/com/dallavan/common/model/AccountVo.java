/*
 * The balance is kept as text, so nothing is parsed or rounded here. consumptionDetail is null
 * unless the reply carries it.
 */
package com.dallavan.common.model;

import java.util.List;

/**
 * A patient's hospital account: its balance and the consumption records by month.
 */
public class AccountVo {
    public String accountBalance;
    public List<ConsumptionDetailVo> consumptionDetail;

    public String getAccountBalance() {
        return accountBalance;
    }
}
