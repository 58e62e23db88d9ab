/*
 * Fills DocListActivity.deptInfo from the Parcelable intent extra keyed "deptVo", the name given
 * on its @Autowired field. inject casts its target to DocListActivity, so it must only be handed
 * that activity, and it also fetches a SerializationService through ARouter.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.model.DeptVo;

public class DocListActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        DocListActivity substitute = (DocListActivity)target;
        substitute.deptInfo = (DeptVo) substitute.getIntent().getParcelableExtra("deptVo");
    }
}
