/*
 * Copies the isFromMy and isFromHLY boolean extras of the Intent that opened AddressManageActivity
 * into its routed fields when inject is called. Each flag keeps its current value when its extra
 * is absent.
 */
package com.dallavan.address.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AddressManageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AddressManageActivity substitute = (AddressManageActivity)target;
    substitute.isFromMy = substitute.getIntent().getBooleanExtra("isFromMy", substitute.isFromMy);
    substitute.isFromHLY = substitute.getIntent().getBooleanExtra("isFromHLY", substitute.isFromHLY);
  }
}
