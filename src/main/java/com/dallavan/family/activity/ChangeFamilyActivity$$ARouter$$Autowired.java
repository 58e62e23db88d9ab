/*
 * Reads the title and interceptorTag string extras from the target ChangeFamilyActivity's launch
 * intent and stores them in its fields, where onCreate and initViews read them.
 */
package com.dallavan.family.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChangeFamilyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChangeFamilyActivity substitute = (ChangeFamilyActivity)target;
    substitute.title = substitute.getIntent().getStringExtra("title");
    substitute.interceptorTag = substitute.getIntent().getStringExtra("interceptorTag");
  }
}
