/*
 * Copies the intent extras "source" and "inspectId" into the matching fields of an
 * InspectDetailActivity when ARouter runs its injection on that activity.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class InspectDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    InspectDetailActivity substitute = (InspectDetailActivity)target;
    // If the "source" extra is absent, the field keeps the value it already holds, which is 0
    // unless set earlier.
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    substitute.inspectId = substitute.getIntent().getStringExtra("inspectId");
  }
}
