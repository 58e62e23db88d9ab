/*
 * ARouter injector that copies intent extras into the detail activity's fields when inject is
 * called with that activity. Each string field takes the extra of the same name. The boolean keeps
 * the field's current value when its extra is absent.
 */
package com.dallavan.mzfy.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class MzfyDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a MzfyDetailActivity, or this cast throws ClassCastException.
    MzfyDetailActivity substitute = (MzfyDetailActivity)target;
    substitute.patientCode = substitute.getIntent().getStringExtra("patientCode");
    substitute.invoiceNumber = substitute.getIntent().getStringExtra("invoiceNumber");
    substitute.paymentNumber = substitute.getIntent().getStringExtra("paymentNumber");
    // Passing the field itself as the default leaves isCloud unchanged when the intent has no
    // "isCloud" extra.
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.hospitalCode = substitute.getIntent().getStringExtra("hospitalCode");
  }
}
