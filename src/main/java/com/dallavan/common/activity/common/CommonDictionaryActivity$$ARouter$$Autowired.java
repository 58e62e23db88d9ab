/*
 * During ARouter injection, copies the dictionaryId and toolbarTitle intent extras into
 * CommonDictionaryActivity's package-visible fields of the same names; a missing extra leaves its
 * field null.
 */
package com.dallavan.common.activity.common;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class CommonDictionaryActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CommonDictionaryActivity substitute = (CommonDictionaryActivity)target;
    substitute.dictionaryId = substitute.getIntent().getStringExtra("dictionaryId");
    substitute.toolbarTitle = substitute.getIntent().getStringExtra("toolbarTitle");
  }
}
