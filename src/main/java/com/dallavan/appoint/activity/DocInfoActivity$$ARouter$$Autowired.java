/*
 * Copies the "title" and "content" string extras of the launching Intent into DocInfoActivity's
 * fields when ARouter injects it. An absent extra yields null.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class DocInfoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a DocInfoActivity, or the cast throws.
    DocInfoActivity substitute = (DocInfoActivity)target;
    substitute.title = substitute.getIntent().getStringExtra("title");
    substitute.content = substitute.getIntent().getStringExtra("content");
  }
}
