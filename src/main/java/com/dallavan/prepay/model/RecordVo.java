/*
 * Wrapper whose paymentRecord list holds the RecordDetailVo entries of the deposit history.
 */
package com.dallavan.prepay.model;

import java.util.List;

/**
 * 住院预交金缴费记录
 */
public class RecordVo {
    public List<RecordDetailVo> paymentRecord;
}
