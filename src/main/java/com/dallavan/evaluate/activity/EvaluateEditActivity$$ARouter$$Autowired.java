/*
 * Copies the routed intent extras into EvaluateEditActivity's fields of the same names, as
 * ARouter's ISyringe requires. inject receives the activity as a plain Object and casts it. String
 * extras missing from the intent become null, while the int extra falls back to the field's
 * current value.
 */
package com.dallavan.evaluate.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class EvaluateEditActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    EvaluateEditActivity substitute = (EvaluateEditActivity)target;
    substitute.hisOrderNo = substitute.getIntent().getStringExtra("hisOrderNo");
    substitute.doctorCode = substitute.getIntent().getStringExtra("doctorCode");
    substitute.doctorName = substitute.getIntent().getStringExtra("doctorName");
    substitute.templateJson = substitute.getIntent().getStringExtra("templateJson");
    substitute.evaluateTemplateId = substitute.getIntent().getIntExtra("evaluateTemplateId", substitute.evaluateTemplateId);
  }
}
