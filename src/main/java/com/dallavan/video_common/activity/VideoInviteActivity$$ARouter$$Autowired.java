/*
 * Copies the isCloud and meetingVoJsonStr intent extras into a VideoInviteActivity's fields when
 * ARouter injects it.
 */
package com.dallavan.video_common.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoInviteActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VideoInviteActivity substitute = (VideoInviteActivity)target;
    // A missing isCloud extra keeps the field's current value; a missing meetingVoJsonStr extra
    // sets the field to null.
    substitute.mIsCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.mIsCloud);
    substitute.meetingVoJsonStr = substitute.getIntent().getStringExtra("meetingVoJsonStr");
  }
}
