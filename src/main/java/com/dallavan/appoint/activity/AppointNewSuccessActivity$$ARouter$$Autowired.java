/*
 * Fills AppointNewSuccessActivity's recordId and organizationId from string extras of the same
 * names. Either field becomes null when its extra is absent.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AppointNewSuccessActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be an AppointNewSuccessActivity, or this cast throws.
    AppointNewSuccessActivity substitute = (AppointNewSuccessActivity)target;
    substitute.recordId = substitute.getIntent().getStringExtra("recordId");
    substitute.organizationId = substitute.getIntent().getStringExtra("organizationId");
  }
}
