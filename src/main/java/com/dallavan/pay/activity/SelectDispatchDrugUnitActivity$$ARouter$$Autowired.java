/*
 * Fills the drug-unit screen's drugSendType from the int extra of the same name, keeping the
 * field's current value, 0 by default, when the extra is absent.
 */
package com.dallavan.pay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SelectDispatchDrugUnitActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SelectDispatchDrugUnitActivity substitute = (SelectDispatchDrugUnitActivity)target;
    substitute.drugSendType = substitute.getIntent().getIntExtra("drugSendType", substitute.drugSendType);
  }
}
