/*
 * Fills CertificateActivity's three injected fields from its launching Intent after fetching
 * ARouter's SerializationService. The "familyVo" parcelable goes to family, the "AROUTER_PATH"
 * string to targetPath and the "AROUTER_BUNDLE" parcelable to targetBundle. Any absent extra
 * leaves its field null, and a null targetPath means no onward route after success.
 */
package com.dallavan.family.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.common.model.FamilyVo;

public class CertificateActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CertificateActivity substitute = (CertificateActivity)target;
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
    substitute.targetPath = substitute.getIntent().getStringExtra("AROUTER_PATH");
    substitute.targetBundle = substitute.getIntent().getParcelableExtra("AROUTER_BUNDLE");
  }
}
