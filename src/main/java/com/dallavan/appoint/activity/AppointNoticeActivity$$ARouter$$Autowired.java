/*
 * Fills AppointNoticeActivity's isCloud and hospArea from the isCloud and hospAreaVo extras.
 * isCloud keeps its current value when its extra is absent, while hospArea becomes null.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AppointNoticeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AppointNoticeActivity substitute = (AppointNoticeActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.hospArea = substitute.getIntent().getParcelableExtra("hospAreaVo");
  }
}
