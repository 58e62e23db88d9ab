/*
 * When ARouter injects a MoreEvaluateActivity, fills its doctorCode field from the String extra
 * "doctorCode" of the Intent that started it. The field is null if the extra is missing.
 */
package com.dallavan.evaluate.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class MoreEvaluateActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MoreEvaluateActivity substitute = (MoreEvaluateActivity)target;
    substitute.doctorCode = substitute.getIntent().getStringExtra("doctorCode");
  }
}
