/*
 * Copies the "familyVo" parcelable extra from a CertificateManageActivity's intent into its family
 * field when ARouter injects that activity.
 */
package com.dallavan.family.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.model.FamilyVo;

public class CertificateManageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException for any other target, and a missing extra leaves family
    // null.
    CertificateManageActivity substitute = (CertificateManageActivity)target;
    substitute.family = (FamilyVo)substitute.getIntent().getParcelableExtra("familyVo");
  }
}
