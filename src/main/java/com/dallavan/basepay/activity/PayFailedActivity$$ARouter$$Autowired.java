/*
 * Fills PayFailedActivity's fields from the extras that CommonPayActivity.navigateAfterPayFailed
 * sends under the same names. A missing boolean extra keeps the field's current value, and a
 * missing string or parcelable sets the field to null.
 */
package com.dallavan.basepay.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.common.model.FamilyVo;

public class PayFailedActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PayFailedActivity substitute = (PayFailedActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    // outTradeNo is the only value the retry query sends.
    substitute.outTradeNo = substitute.getIntent().getStringExtra("outTradeNo");
    substitute.familyVo = (FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
    substitute.isFromAppointPay = substitute.getIntent().getBooleanExtra("isFromAppointPay", substitute.isFromAppointPay);
  }
}
