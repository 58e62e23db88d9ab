/*
 * Accepts a family member as guardian only if older than 18, then posts ChangeGuarderEvent and
 * closes the loading activity.
 */
package com.dallavan.common.family.action;

import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.model.FamilyVo;

import org.greenrobot.eventbus.EventBus;

public class GuarderAction extends FamilyAction {

    @Override
    protected void onExecute(FamilyVo familyVo) {
        // An age of 18 is rejected with a toast and 19 passes. Nothing is posted or closed on
        // rejection.
        if (familyVo.getAgeInt() <= 18) {
            ToastUtil.show("监护人需大于18周岁");
            return;
        }
        EventBus.getDefault().post(new Event<FamilyVo>("ChangeGuarderEvent", familyVo));
        activity.finish();
    }

}
