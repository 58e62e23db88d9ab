package com.dallavan.family.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.model.FamilyVo;

/**
 * Reads the "familyVo" parcelable and the "flag" string. Unlike the boolean injector, there is no
 * fallback, so a missing extra leaves the field null.
 */
public class RealNameAuthActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RealNameAuthActivity substitute = (RealNameAuthActivity)target;
    substitute.family = (FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
    substitute.flag = substitute.getIntent().getStringExtra("flag");
  }
}
