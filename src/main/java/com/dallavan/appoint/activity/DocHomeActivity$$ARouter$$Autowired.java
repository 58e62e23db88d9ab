/*
 * Copies the three intent extras "docVo", "docCode" and "depCode" into the matching fields of a
 * DocHomeActivity passed to inject, and looks up ARouter's SerializationService first.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.common.model.DocVo;

public class DocHomeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DocHomeActivity substitute = (DocHomeActivity)target;
    // The doctor arrives as a Parcelable extra; when the caller passes only the two codes, this
    // stays null and the activity loads the doctor itself.
    substitute.doctor = substitute.getIntent().getParcelableExtra("docVo");
    substitute.docCode = substitute.getIntent().getStringExtra("docCode");
    substitute.depCode = substitute.getIntent().getStringExtra("depCode");
  }
}
