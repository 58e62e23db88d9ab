/*
 * Copies the launching intent's isCloud, source and inputFamilyVo extras into the PayHomeActivity
 * fields of the same names. The boolean and the int keep their current field values when the extra
 * is missing, while inputFamilyVo becomes null.
 */
package com.dallavan.pay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PayHomeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PayHomeActivity substitute = (PayHomeActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    substitute.inputFamilyVo = substitute.getIntent().getParcelableExtra("inputFamilyVo");
  }
}
