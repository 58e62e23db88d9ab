/*
 * Copies route extras into the CommonPayActivity fields of the same names, and inject expects a
 * CommonPayActivity as its target. A missing boolean or double extra leaves the field at its
 * current value. A missing string or parcelable extra sets the field to null.
 */
package com.dallavan.basepay.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HospAreaVo;

public class CommonPayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CommonPayActivity substitute = (CommonPayActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    // These key strings must match the names the caller of the payment route sends.
    substitute.familyVo = (FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
    substitute.hisOrderNumber = substitute.getIntent().getStringExtra("hisOrderNumber");
    substitute.hospAreaVo = (HospAreaVo) substitute.getIntent().getParcelableExtra("hospAreaVo");
    substitute.regFee = substitute.getIntent().getDoubleExtra("regFee", substitute.regFee);
    substitute.hospitalCode = substitute.getIntent().getStringExtra("hospitalCode");
  }
}
