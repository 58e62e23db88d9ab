/*
 * Fills the payment-success screen's routed fields from the extras of its launching Intent. The
 * int and boolean extras keep the field's current value when absent, while the parcelable order is
 * read directly.
 */
package com.dallavan.pay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class RemoteServicePaySucceedActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RemoteServicePaySucceedActivity substitute = (RemoteServicePaySucceedActivity)target;
    // The extra key is drugPaySucceedWay, not the field name, so senders must use that key;
    // without it the field stays 0.
    substitute.succeedWay = substitute.getIntent().getIntExtra("drugPaySucceedWay", substitute.succeedWay);
    substitute.orderSubmitVo = substitute.getIntent().getParcelableExtra("orderSubmitVo");
    substitute.isCheckList = substitute.getIntent().getBooleanExtra("isCheckList", substitute.isCheckList);
  }
}
