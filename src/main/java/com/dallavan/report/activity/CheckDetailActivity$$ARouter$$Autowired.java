/*
 * Fills CheckDetailActivity's routed fields from the Intent that launched it: source from an int
 * extra, and requestId and hospitalCode from string extras. A missing source extra keeps the
 * field's current value, while a missing string extra sets null.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CheckDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CheckDetailActivity substitute = (CheckDetailActivity)target;
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    substitute.requestId = substitute.getIntent().getStringExtra("requestId");
    substitute.hospitalCode = substitute.getIntent().getStringExtra("hospitalCode");
  }
}
