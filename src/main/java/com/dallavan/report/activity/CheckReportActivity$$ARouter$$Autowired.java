/*
 * Fills CheckReportActivity's routed fields from the Intent that launched it: source from an int
 * extra, keeping the current value when it is absent, and family from the Parcelable extra
 * familyVo cast to FamilyVo, which is null when that extra is missing.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CheckReportActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CheckReportActivity substitute = (CheckReportActivity)target;
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    substitute.family = (com.dallavan.common.model.FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
  }
}
