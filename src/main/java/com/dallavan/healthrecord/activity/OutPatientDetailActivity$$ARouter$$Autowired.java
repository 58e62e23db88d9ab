/*
 * Copies the intent's "healthRecordVo" Parcelable extra into the target's healthRecordVo field.
 * The target is cast to OutPatientDetailActivity, so any other object type fails the cast.
 */
package com.dallavan.healthrecord.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class OutPatientDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OutPatientDetailActivity substitute = (OutPatientDetailActivity)target;
    substitute.healthRecordVo = substitute.getIntent().getParcelableExtra("healthRecordVo");
  }
}
