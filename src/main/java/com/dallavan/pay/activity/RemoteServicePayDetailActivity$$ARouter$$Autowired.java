/*
 * Called by ARouter's autowiring for RemoteServicePayDetailActivity: inject casts the target to
 * that activity and copies the launching intent's "familyVo" parcelable extra into its family
 * field.
 */
package com.dallavan.pay.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.common.model.FamilyVo;

public class RemoteServicePayDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RemoteServicePayDetailActivity substitute = (RemoteServicePayDetailActivity)target;
    // The key must match the @Autowired name; with no such extra, family is null.
    substitute.family = (FamilyVo)substitute.getIntent().getParcelableExtra("familyVo");
  }
}
