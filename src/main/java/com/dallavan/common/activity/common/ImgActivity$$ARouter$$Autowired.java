/*
 * Injection fills ImgActivity's imageUrl from the launching intent's "imageUrl" string extra.
 */
package com.dallavan.common.activity.common;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class ImgActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be an ImgActivity, or this cast throws ClassCastException.
    ImgActivity substitute = (ImgActivity)target;
    // Null when the intent carries no such extra.
    substitute.imageUrl = substitute.getIntent().getStringExtra("imageUrl");
  }
}
