/*
 * Copies the intent's "familyVo" parcelable extra into the familyVo field of a
 * CreateProfileOnlineActivity passed to inject. The target must be that activity, because the cast
 * fails otherwise. A missing extra leaves the field null.
 */
package com.dallavan.family.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.model.FamilyVo;

public class CreateProfileOnlineActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CreateProfileOnlineActivity substitute = (CreateProfileOnlineActivity)target;
    substitute.familyVo = (FamilyVo)substitute.getIntent().getParcelableExtra("familyVo");
  }
}
