/*
 * Copies the intent's "isFromCreateProfile" boolean extra into fromCreateProfile on a
 * FamilyInfoActivity passed to inject. The field's current value, false unless already set, is
 * kept when the extra is absent.
 */
package com.dallavan.family.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FamilyInfoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FamilyInfoActivity substitute = (FamilyInfoActivity)target;
    substitute.fromCreateProfile = substitute.getIntent().getBooleanExtra("isFromCreateProfile", substitute.fromCreateProfile);
  }
}
