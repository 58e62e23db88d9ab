/*
 * Called through ARouter's injection to fill the activity's optype field from its launching
 * Intent. If the extra is absent, getIntExtra falls back to the field's current value, so the
 * field's default stays.
 */
package com.dallavan.healthrecord.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class HealthRecordHomeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HealthRecordHomeActivity substitute = (HealthRecordHomeActivity)target;
    substitute.operationType = substitute.getIntent().getIntExtra("optype", substitute.operationType);
  }
}
