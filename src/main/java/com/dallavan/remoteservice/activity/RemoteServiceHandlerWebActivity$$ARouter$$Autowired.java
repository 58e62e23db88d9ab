/*
 * Reads the integer extra "remoteBusType" from the target's intent into its field, using the
 * field's current value as the default when the extra is absent. The target must be a
 * RemoteServiceHandlerWebActivity.
 */
package com.dallavan.remoteservice.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class RemoteServiceHandlerWebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RemoteServiceHandlerWebActivity substitute = (RemoteServiceHandlerWebActivity)target;
    substitute.remoteBusType = substitute.getIntent().getIntExtra("remoteBusType", substitute.remoteBusType);
  }
}
