/*
 * Called through ARouter's injection to set healthRecordVo from the launching Intent's Parcelable
 * extra. There is no fallback, so a missing extra leaves the field null.
 */
package com.dallavan.healthrecord.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.healthrecord.model.HealthRecordVo;

public class InPatientDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    InPatientDetailActivity substitute = (InPatientDetailActivity)target;
    substitute.healthRecordVo = (HealthRecordVo) substitute.getIntent().getParcelableExtra("healthRecordVo");
  }
}
