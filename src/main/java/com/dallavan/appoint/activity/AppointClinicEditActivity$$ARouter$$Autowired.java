/*
 * Fills an AppointClinicEditActivity's recordId, enable and organizationId fields from its
 * launching intent. The string fields become null when their extras are absent, while enable keeps
 * its current value, which is true by default.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class AppointClinicEditActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be an AppointClinicEditActivity, or the cast throws ClassCastException.
    AppointClinicEditActivity substitute = (AppointClinicEditActivity)target;
    substitute.recordId = substitute.getIntent().getStringExtra("recordId");
    substitute.enable = substitute.getIntent().getBooleanExtra("enable", substitute.enable);
    substitute.organizationId = substitute.getIntent().getStringExtra("organizationId");
  }
}
