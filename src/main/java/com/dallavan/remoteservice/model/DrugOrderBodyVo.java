/*
 * Extends the pay library's YZSGHBodyVo with a prescription order number, a third-party
 * transaction serial number and an invoice number.
 */
package com.dallavan.remoteservice.model;

import com.dallavan.paylib.model.pay.YZSGHBodyVo;

public class DrugOrderBodyVo extends YZSGHBodyVo {

    /**
     * 处方单号
     */
    public String orderId;

    /**
     * 第三方交易流水号
     */
    public String orderIdOutter;

    /**
     * 票据号
     */
    public String invoiceNumber;

}
