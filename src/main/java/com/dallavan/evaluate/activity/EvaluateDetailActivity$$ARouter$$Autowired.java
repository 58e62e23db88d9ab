/*
 * When ARouter injects an EvaluateDetailActivity, fills its detailJson field from the String extra
 * "detailJson" of the Intent that started it. The field is null if the extra is missing.
 */
package com.dallavan.evaluate.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class EvaluateDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    EvaluateDetailActivity substitute = (EvaluateDetailActivity)target;
    substitute.detailJson = substitute.getIntent().getStringExtra("detailJson");
  }
}
