/*
 * Copies three string extras from the launching Intent into the matching GhdActivity fields. It
 * casts the target to GhdActivity, so it applies only to that activity. Note that the extra
 * "payStatusStr" goes into the field payStatus. Any extra that is missing leaves its field null.
 */
package com.dallavan.sign.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GhdActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GhdActivity substitute = (GhdActivity)target;
    substitute.hisOrderNumber = substitute.getIntent().getStringExtra("hisOrderNumber");
    substitute.payStatus = substitute.getIntent().getStringExtra("payStatusStr");
    substitute.hospitalCode = substitute.getIntent().getStringExtra("hospitalCode");
  }
}
