/*
 * During ARouter injection, fills JsBridgeWebActivity's title, toolBarVisible and url fields from
 * intent extras. The string fields become null when their extras are absent. toolBarVisible keeps
 * its current value in that case, because that value is the default passed to getBooleanExtra.
 */
package com.dallavan.common.activity.common;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class JsBridgeWebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    JsBridgeWebActivity substitute = (JsBridgeWebActivity)target;
    substitute.title = substitute.getIntent().getStringExtra("title");
    substitute.toolBarVisible = substitute.getIntent().getBooleanExtra("toolBarVisible", substitute.toolBarVisible);
    substitute.url = substitute.getIntent().getStringExtra("url");
  }
}
