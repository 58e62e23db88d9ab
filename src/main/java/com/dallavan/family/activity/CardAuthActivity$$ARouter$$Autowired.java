/*
 * Fills CardAuthActivity's injected field. inject first fetches ARouter's SerializationService,
 * then copies the "familyVo" parcelable extra from the activity's launching Intent into family,
 * which is null when that extra is absent.
 */
package com.dallavan.family.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.common.model.FamilyVo;

public class CardAuthActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CardAuthActivity substitute = (CardAuthActivity)target;
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
  }
}
