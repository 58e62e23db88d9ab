/*
 * Copies isCloud, familyVo and isFromAppointPay from the route extras into PaySuccessActivity. A
 * missing boolean keeps its field value. A missing familyVo sets the field to null.
 */
package com.dallavan.basepay.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.common.model.FamilyVo;

public class PaySuccessActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PaySuccessActivity substitute = (PaySuccessActivity)target;
    // CommonPayActivity sends only isCloud and isFromAppointPay. familyVo arrives only when this
    // screen is opened from PayFailedActivity.
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.familyVo = (FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
    substitute.isFromAppointPay = substitute.getIntent().getBooleanExtra("isFromAppointPay", substitute.isFromAppointPay);
  }
}
