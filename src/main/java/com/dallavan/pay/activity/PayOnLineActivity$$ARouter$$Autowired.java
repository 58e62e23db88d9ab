/*
 * Fills PayOnLineActivity's fields from the launching intent's extras. The primitive fields keep
 * their current values when an extra is absent, while the parcelable and string fields become
 * null. The isCheckList extra goes into the checkList field, so that key differs from its field
 * name, while every other key matches its field.
 */
package com.dallavan.pay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PayOnLineActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PayOnLineActivity substitute = (PayOnLineActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.familyVo = substitute.getIntent().getParcelableExtra("familyVo");
    substitute.boilSign = substitute.getIntent().getStringExtra("boilSign");
    substitute.sendType = substitute.getIntent().getIntExtra("sendType", substitute.sendType);
    substitute.storeInfoVo = substitute.getIntent().getParcelableExtra("storeInfoVo");
    substitute.addressVo = substitute.getIntent().getParcelableExtra("addressVo");
    substitute.checkList = substitute.getIntent().getBooleanExtra("isCheckList", substitute.checkList);
    substitute.orderSubmitVo = substitute.getIntent().getParcelableExtra("orderSubmitVo");
  }
}
