/*
 * Fills RecordDetailActivity's familyVo and consumptionItemVo from the launching Intent's
 * Parcelable extras of the same names when inject is called; an absent extra leaves its field
 * null.
 */
package com.dallavan.recharge.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class RecordDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // The serialization service is looked up on every inject, but both fields here are read
    // directly as Parcelables without it.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RecordDetailActivity substitute = (RecordDetailActivity)target;
    substitute.familyVo = substitute.getIntent().getParcelableExtra("familyVo");
    substitute.consumptionItemVo = substitute.getIntent().getParcelableExtra("consumptionItemVo");
  }
}
