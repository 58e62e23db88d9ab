/*
 * Abstract base for delivery options: each subclass shows its own views, validates its input and
 * builds a DrugSendExtraDataVo. The only shared state is the store info, which subclasses read, so
 * setStoreInfo must run before any method that reads it.
 */
package com.dallavan.pay.delivery;

import com.dallavan.pay.model.DrugSendExtraDataVo;
import com.dallavan.pay.model.DrugStoreInfoVo;
import com.dallavan.pay.model.ExpressCompanyVo;
import com.dallavan.pay.model.ExpressPayModeVo;

public abstract class DeliveryStrategy {
    protected DrugStoreInfoVo storeInfo;

    public void setStoreInfo(DrugStoreInfoVo storeInfo) {
        this.storeInfo = storeInfo;
    }

    public abstract void start();

    public abstract void prepare(boolean needDecocting, String decoctingPackCapacity);

    public abstract void applyExpress(boolean needDecocting, String decoctingPackCapacity, ExpressCompanyVo company, ExpressPayModeVo mode);

    public abstract void stop();

    public abstract boolean validate();

    public abstract DrugSendExtraDataVo buildExtraData();

    /**
     * Numeric code for the option: the express subclass returns 1, self pickup returns 2.
     */
    public abstract int getType();

    public abstract void hideExpressCompany();

}
