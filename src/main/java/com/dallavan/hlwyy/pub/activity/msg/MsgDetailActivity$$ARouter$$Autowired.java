/*
 * Fills MsgDetailActivity's routed fields from its launching Intent: the int extra "source" into
 * msgType, keeping the field's current value when absent, and the parcelable extra "msgVo" into
 * msgVo.
 */
package com.dallavan.hlwyy.pub.activity.msg;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class MsgDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MsgDetailActivity substitute = (MsgDetailActivity)target;
    substitute.msgType = substitute.getIntent().getIntExtra("source", substitute.msgType);
    substitute.msgVo = substitute.getIntent().getParcelableExtra("msgVo");
  }
}
