/*
 * Copies the extras of the Intent that opened AddressEditActivity into its routed fields when
 * inject is called. The two flags keep their current field values when their extra is absent.
 * addressVo is read as a Parcelable with no fallback value.
 */
package com.dallavan.address.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.model.AddressVo;

public class AddressEditActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AddressEditActivity substitute = (AddressEditActivity)target;
    substitute.isModify = substitute.getIntent().getBooleanExtra("isModify", substitute.isModify);
    substitute.isFromHLY = substitute.getIntent().getBooleanExtra("isFromHLY", substitute.isFromHLY);
    // Unlike the two flags, no current value is passed as a default here.
    substitute.addressVo = (AddressVo)substitute.getIntent().getParcelableExtra("addressVo");
  }
}
