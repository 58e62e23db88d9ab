/*
 * Copies the launch Intent's extras into the matching fields of a WebUriHandlerActivity when
 * ARouter injects it, keyed by the same names the fields are routed under.
 */
package com.dallavan.common.activity.common;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class WebUriHandlerActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebUriHandlerActivity substitute = (WebUriHandlerActivity)target;
    // Boolean and int extras fall back to the field's current value, so a missing key leaves it
    // unchanged; missing string extras become null.
    substitute.showFamily = substitute.getIntent().getBooleanExtra("showFamily", substitute.showFamily);
    substitute.picCount = substitute.getIntent().getIntExtra("picCount", substitute.picCount);
    substitute.url = substitute.getIntent().getStringExtra("url");
    substitute.isBackClose = substitute.getIntent().getBooleanExtra("isBackClose", substitute.isBackClose);
    substitute.title = substitute.getIntent().getStringExtra("title");
    substitute.digitalWardType = substitute.getIntent().getStringExtra("digitalWardType");
    substitute.digitalWardScanResult = substitute.getIntent().getStringExtra("digitalWardScanResult");
  }
}
