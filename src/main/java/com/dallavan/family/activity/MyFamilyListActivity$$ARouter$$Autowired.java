/*
 * Copies the "isFromChangeFamily" boolean extra from the launching intent into the
 * fromChangeFamily field of the MyFamilyListActivity passed to inject.
 */
package com.dallavan.family.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MyFamilyListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MyFamilyListActivity substitute = (MyFamilyListActivity)target;
    // The field's current value is the default, so an intent without this extra leaves the field
    // unchanged.
    substitute.fromChangeFamily = substitute.getIntent().getBooleanExtra("isFromChangeFamily", substitute.fromChangeFamily);
  }
}
