/*
 * Copies the intent extras "source" and "familyVo" into the matching fields of an
 * InspectReportActivity when ARouter runs its injection on that activity.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class InspectReportActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    InspectReportActivity substitute = (InspectReportActivity)target;
    // If the "source" extra is absent, the field keeps the value it already holds.
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    // Read as a Parcelable, matching ReportHomeActivity, which sends it with withParcelable.
    substitute.familyVo = substitute.getIntent().getParcelableExtra("familyVo");
  }
}
