/*
 * Copies the intent extra "source" into ReportHomeActivity.source when ARouter runs its injection
 * on it; without that extra, the field keeps the value it already holds.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class ReportHomeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ReportHomeActivity substitute = (ReportHomeActivity)target;
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
  }
}
