/*
 * A home entry that opens the discharge settlement home screen through its ARouter path and
 * supplies that entry's icon and title resource ids.
 */
package com.dallavan.hlwyy.pub.helper.entry.impl;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.helper.entry.HomeEntry;

public class DischargeSettlementEntry extends HomeEntry {
    @Override
    public void navigate() {
        ARouter.getInstance().build("/cyjs/DischargeSettlementHomeActivity").navigation();
    }

    @Override
    public int getIconRes() {
        return R.mipmap.app_icon_zyfw_cyjs;
    }

    @Override
    protected int getTitleRes() {
        return R.string.app_inhospital_discharge_settlement;
    }
}
