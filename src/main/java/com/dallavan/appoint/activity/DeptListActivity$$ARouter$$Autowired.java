/*
 * Reads the isCloud flag and the hospAreaVo parcelable from the launching intent into
 * DeptListActivity's fields. The flag falls back to the field's current value when the extra is
 * absent. A missing parcelable leaves hospArea null.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.common.model.HospAreaVo;

public class DeptListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DeptListActivity substitute = (DeptListActivity)target;
    substitute.cloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.cloud);
    substitute.hospArea = (HospAreaVo) substitute.getIntent().getParcelableExtra("hospAreaVo");
  }
}
