/*
 * ARouter injector for DischargeSettlementDetailCostActivity: inject casts its target to that
 * activity and fills familyVo from the launching Intent's "inhospitalFamilyVo" parcelable extra,
 * which is the key the home screen passes with withParcelable. A target of any other type fails
 * the cast.
 */
package com.dallavan.dischargesettlement.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.dischargesettlement.model.InhospitalFamilyVo;

public class DischargeSettlementDetailCostActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DischargeSettlementDetailCostActivity substitute = (DischargeSettlementDetailCostActivity)target;
    // If the Intent has no such extra, getParcelableExtra returns null and familyVo stays null.
    substitute.familyVo = (InhospitalFamilyVo)substitute.getIntent().getParcelableExtra("inhospitalFamilyVo");
  }
}
