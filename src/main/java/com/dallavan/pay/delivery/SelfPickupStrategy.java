/*
 * Implements in-person pickup, which needs no address or carrier. start posts a cloudPayExtraCost
 * of 0 so any fare left by the express option is cleared, validation always passes, and the extra
 * data is an empty object.
 */
package com.dallavan.pay.delivery;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.pay.model.DrugSendExtraDataVo;
import com.dallavan.pay.model.ExpressCompanyVo;
import com.dallavan.pay.model.ExpressPayModeVo;

import org.greenrobot.eventbus.EventBus;

public class SelfPickupStrategy extends DeliveryStrategy {

    private BaseLoadingActivity activity;

    public SelfPickupStrategy(BaseLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
        // Posts 0 as a double to match the Double payload the express strategy sends.
        EventBus.getDefault().post(new Event<>("cloudPayExtraCost", 0d));
    }

    @Override
    public void prepare(boolean needDecocting, String decoctingPackCapacity) {

    }

    @Override
    public void applyExpress(boolean needDecocting, String decoctingPackCapacity, ExpressCompanyVo company, ExpressPayModeVo mode) {

    }

    @Override
    public void stop() {

    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public DrugSendExtraDataVo buildExtraData() {
        return new DrugSendExtraDataVo();
    }

    @Override
    public int getType() {
        // Type code 2 marks pickup.
        return 2;
    }

    @Override
    public void hideExpressCompany() {

    }

}
