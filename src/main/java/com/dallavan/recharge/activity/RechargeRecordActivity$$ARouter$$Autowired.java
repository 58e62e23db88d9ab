/*
 * ARouter injector for RechargeRecordActivity: inject copies the Parcelable familyVo intent extra
 * into the target's family field, which RechargeActivity fills when it navigates there.
 */
package com.dallavan.recharge.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class RechargeRecordActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RechargeRecordActivity substitute = (RechargeRecordActivity)target;
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
  }
}
