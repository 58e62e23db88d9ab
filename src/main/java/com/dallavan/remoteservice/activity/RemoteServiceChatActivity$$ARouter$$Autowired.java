/*
 * Copies the string extras "userId", "LoginUserId" and "consultId" from the target activity's
 * intent into its fields. The target must be a RemoteServiceChatActivity, and a missing extra
 * leaves its field null. The serialization service is fetched but not needed for these string
 * fields.
 */
package com.dallavan.remoteservice.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class RemoteServiceChatActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RemoteServiceChatActivity substitute = (RemoteServiceChatActivity)target;
    substitute.userId = substitute.getIntent().getStringExtra("userId");
    substitute.loginUserId = substitute.getIntent().getStringExtra("LoginUserId");
    substitute.consultId = substitute.getIntent().getStringExtra("consultId");
  }
}
