/*
 * Copies the launching intent's extras into CancelAppointActivity's fields, matching each field to
 * the extra key named on it. These are the parcelable booking record, the booking as a JSON
 * string, and the isCloud flag.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.appoint.model.AppointRecordVo;

public class CancelAppointActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CancelAppointActivity substitute = (CancelAppointActivity)target;
    substitute.appointRecord = (AppointRecordVo) substitute.getIntent().getParcelableExtra("appointRecordVo");
    substitute.appointRecordJson = substitute.getIntent().getStringExtra("appointRecordJsonStr");
    // The field's current value is the default, so a missing isCloud extra leaves cloud unchanged,
    // which is false unless it was set earlier.
    substitute.cloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.cloud);
  }
}
