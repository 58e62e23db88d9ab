/*
 * Copies the "patientCode" and "inHospitalRecordNumber" string extras from the launching intent
 * into the matching fields of DischargeSettlementPayActivity when ARouter injects it.
 */
package com.dallavan.dischargesettlement.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DischargeSettlementPayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DischargeSettlementPayActivity substitute = (DischargeSettlementPayActivity)target;
    // getStringExtra returns null for an absent extra, so the field is then null.
    substitute.patientCode = substitute.getIntent().getStringExtra("patientCode");
    substitute.inHospitalRecordNumber = substitute.getIntent().getStringExtra("inHospitalRecordNumber");
  }
}
