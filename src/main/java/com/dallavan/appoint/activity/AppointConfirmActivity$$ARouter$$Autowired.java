/*
 * Copies the launching intent's extras into an AppointConfirmActivity passed as target, using the
 * key names from its @Autowired fields. The boolean and int fields keep their current values when
 * their key is missing, while every string and parcelable field becomes null.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AppointConfirmActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AppointConfirmActivity substitute = (AppointConfirmActivity)target;
    // isCloud and timeFlag pass their own field values as defaults, so an absent extra leaves
    // false or 0 in place.
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.disease = substitute.getIntent().getStringExtra("diseaseStr");
    substitute.describe = substitute.getIntent().getStringExtra("describeStr");
    substitute.hospArea = substitute.getIntent().getParcelableExtra("hospAreaVo");
    substitute.doc = substitute.getIntent().getParcelableExtra("docVo");
    substitute.selectDate = substitute.getIntent().getStringExtra("selectDate");
    substitute.number = substitute.getIntent().getParcelableExtra("numberVo");
    substitute.timeFlag = substitute.getIntent().getIntExtra("timeFlag", substitute.timeFlag);
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
  }
}
